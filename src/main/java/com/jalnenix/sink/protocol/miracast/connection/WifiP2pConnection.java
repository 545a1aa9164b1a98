/*
 * Runs this device as a Wi-Fi Direct group owner for a Miracast sink and reports peer changes to
 * the caller's handler. A broadcast receiver turns P2P state, connection and own-device intents
 * into messages for a handler on a private worker thread. That handler keeps the peer list and the
 * reported peer count, creates or removes the group, and advertises WFD sink info the first time
 * the own device is seen. For connected peers it looks up each IP in the kernel ARP table,
 * retrying, before notifying the caller. initialize must run before disconnect or release, and
 * release stops the receiver and the thread.
 */
package com.jalnenix.sink.protocol.miracast.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jalnenix.sink.protocol.miracast.MiracastManager;
import com.jalnenix.sink.protocol.miracast.ReflectUtil;
import com.jalnenix.sink.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WifiP2pConnection implements IConnection {
    private static final String TAG = "WifiP2pConnection";
    private Context mContext;
    private Handler mEventHandler; // sink event handler
    private Handler mWifiEventHandler; // to handle WifiP2p event
    private HandlerThread mWorkThread;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private WifiDevice mSelfDevice;

    private BroadcastReceiver mReceiver; // Wifip2p broadcast receiver

    /**
     * Message codes posted to mWifiEventHandler, both by the receiver and by the handler to
     * itself.
     */
    private final int WIFI_P2P_INIT = 400;
    private final int WIFI_DISABLED = 401;
    private final int WIFI_ENABLED = 402;
    private final int WIFI_P2P_DISCONNECTED = 403;
    private final int WIFI_P2P_CONNECTED = 404;
    private final int WIFI_THIS_DEVICE_CHANAGE = 405;
    private final int WIFI_OBTAIN_PEERS_IP = 406;
    /**
     * Passed with SESSION_CTRL_PORT into the WFD info built by setWfdInfo.
     */
    private final int WIFI_MAX_THROUGHPUT = 54;
    private final int SESSION_CTRL_PORT = 7236;
    /**
     * Copy-on-write because the receiver, disconnect and release modify it while the worker thread
     * iterates it and callers get it from getPeerDevices.
     */
    private List<IDevice> mPeerDevices = new CopyOnWriteArrayList<>();
    /**
     * Last peer count reported to mEventHandler; comparing it with mPeerDevices.size() sends one
     * notification per rise or fall. Volatile because disconnect writes it from the caller's
     * thread.
     */
    private volatile int mConnectedPeersCount = 0;

    private class WifiEventHandler extends Handler {
        /**
         * Up to 20 attempts 500 ms apart, so about 10 seconds pass before giving up on a peer IP.
         */
        private final int OBTAIN_PEER_IP_COUNT = 20;
        private final int OBTAIN_PEER_IP_DELAY_MS = 500;
        /**
         * Counts lookup attempts for the whole peer list, not per peer; only the worker thread
         * touches it.
         */
        private int mRetryPeersIpCount = 0;

        public WifiEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WIFI_P2P_INIT: {
                    mConnectedPeersCount = 0;
                    // cleanup P2p group to get a clean state
                    mWifiP2pManager.removeGroup(mChannel, null);
                    break;
                }
                // Clears state without notifying mEventHandler, so the sink side is not told of
                // this loss.
                case WIFI_DISABLED: {
                    mWifiP2pManager.removeGroup(mChannel, null);
                    mPeerDevices.clear();
                    mConnectedPeersCount = 0;
                    break;
                }
                case WIFI_ENABLED: {
                    // A new group is created each time P2P reports enabled.
                    createGroup();
                    break;
                }
                case WIFI_P2P_DISCONNECTED: {
                    // Only a drop is reported. Example: count 2 and list now 1 sets count to 1 and
                    // sends WIFIP2P_DISCONNECTED; list 0 with count 0 sends nothing.
                    if (mPeerDevices.size() < mConnectedPeersCount) {
                        mConnectedPeersCount = mPeerDevices.size();
                        // notify sink event handler
                        mEventHandler.sendEmptyMessage(MiracastManager.WIFIP2P_DISCONNECTED);
                    }
                    break;
                }
                case WIFI_P2P_CONNECTED: {
                    // Reached from obtainPeersIP once every peer has an IP. Example: count 0 and
                    // one resolved peer sets count to 1 and sends WIFI_P2P_PEER_DEVICE_CHANGED.
                    if (mPeerDevices.size() > mConnectedPeersCount) {
                        mConnectedPeersCount = mPeerDevices.size();
                        // notify sink event handler
                        mEventHandler.sendEmptyMessage(MiracastManager.WIFI_P2P_PEER_DEVICE_CHANGED);
                    }
                    break;
                }
                case WIFI_THIS_DEVICE_CHANAGE: {
                    WifiP2pDevice device = (WifiP2pDevice) msg.obj;
                    // The first own-device event creates mSelfDevice and advertises WFD info once;
                    // later events only refresh the wrapped device.
                    if (mSelfDevice == null) {
                        mSelfDevice = new WifiDevice(device, "");
                        setWfdInfo(true);
                    } else {
                        mSelfDevice.setWifiP2pDevice(device);
                    }
                    break;
                }
                case WIFI_OBTAIN_PEERS_IP: {
                    obtainPeersIP();
                    break;
                }
            }
        }

        private void obtainPeersIP() {
            // After the limit the counter is reset and disconnect() removes the group, which on
            // success creates a new one.
            if (mRetryPeersIpCount >= OBTAIN_PEER_IP_COUNT) {
                // If obtaining the peer IP failed, disconnect from the peer device.
                Logger.e(TAG, "timeout for obtain peer device IP, disconnect peer device.");
                mRetryPeersIpCount = 0;
                disconnect();
                return;
            }
            // Stops at the first peer without an IP and retries the whole list later, so peers
            // already resolved get their IP set again.
            for (IDevice device : mPeerDevices) {
                WifiDevice peerDevice = (WifiDevice) device;
                String peerDeviceMac = peerDevice.getDevice().deviceAddress;
                String peerIP = getPeerIP(peerDeviceMac);
                if (TextUtils.isEmpty(peerIP)) {
                    mRetryPeersIpCount++;
                    sendEmptyMessageDelayed(WIFI_OBTAIN_PEERS_IP, OBTAIN_PEER_IP_DELAY_MS);
                    return;
                }
                Logger.d(TAG, "peer device IP: " + peerIP);
                peerDevice.setDeviceIP((peerIP));
            }
            // All peers resolved; WIFI_P2P_CONNECTED is queued rather than called directly, so it
            // runs after this message.
            mRetryPeersIpCount = 0;
            sendEmptyMessage(WIFI_P2P_CONNECTED);
        }

        private String getPeerIP(String peerMac) {
            String peerIp = null;
            BufferedReader br = null;
            try {
                // Each ARP row is split on runs of spaces, giving the IP in column 0 and the
                // hardware address in column 3; the header row yields no matching octets.
                br = new BufferedReader(new FileReader("/proc/net/arp"));
                String line;
                String[] splitted;
                while ((line = br.readLine()) != null) {
                    if (line != null) {
                        splitted = line.split(" +");
                    } else {
                        splitted = null;
                    }

                    if ((splitted != null) && (splitted.length >= 4)) {
                        String devMac = peerMac;
                        String[] _devMac = devMac.split(":");
                        String mac = splitted[3];
                        String[] macSplit = mac.split(":");
                        if (macSplit == null) {
                            continue;
                        }
                        int _count = 0;
                        // Compares the row's address with peerMac octet by octet, ignoring case,
                        // bounded by the row's octet count.
                        for (int i = 0; i < macSplit.length; i++) {
                            if (_devMac[i].equalsIgnoreCase(macSplit[i])) {
                                _count++;
                            }
                        }
                        // Five or more equal octets accept the row but keep scanning, so a later
                        // row can replace it; six equal octets end the scan. Example: a row
                        // differing only in one octet sets peerIp and the loop continues.
                        if (_count >= 5) {
                            peerIp = splitted[0];
                            if (_count == 6) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "getPeerIp exception: " + e.getMessage());
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    Logger.e(TAG, "BufferedReader close error:", e);
                }
            }
            return peerIp;
        }
    }

    /**
     * Despite the shared name, its mEventHandler is the worker-thread handler passed from
     * initialize, not the outer sink handler.
     */
    private class WifiP2pBroadcastReceiver extends BroadcastReceiver {
        private Handler mEventHandler;

        public WifiP2pBroadcastReceiver(Handler eventHandler) {
            mEventHandler = eventHandler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION: {
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    Logger.d(TAG, "onReceive: WIFI state: " + state);
                    // Any other state, including -1 when the extra is missing, is treated as
                    // disabled.
                    if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        mEventHandler.obtainMessage(WIFI_ENABLED).sendToTarget();
                    } else {
                        mEventHandler.obtainMessage(WIFI_DISABLED).sendToTarget();
                    }
                    break;
                }
                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                    NetworkInfo netInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (netInfo != null && netInfo.isConnected()) {
                        WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                        Logger.d(TAG, "P2P device connection changed: " + p2pInfo.toString());
                        // The peer list is rebuilt from the group's client list with empty IPs; a
                        // formed group with no clients is handled as a disconnect, and a connected
                        // state without a formed group changes nothing.
                        if (p2pInfo.groupFormed) {
                            WifiP2pGroup p2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                            Collection<WifiP2pDevice> connectedDevices = p2pGroup.getClientList();
                            mPeerDevices.clear();
                            WifiDevice peerDevice;
                            for (WifiP2pDevice device : connectedDevices) {
                                peerDevice = new WifiDevice(device, "");
                                mPeerDevices.add(peerDevice);
                            }
                            Logger.i(TAG, "peer devices count: " + mPeerDevices.size());
                            if (mPeerDevices.size() > 0) {
                                mEventHandler.obtainMessage(WIFI_OBTAIN_PEERS_IP, p2pInfo).sendToTarget();
                            } else {
                                mEventHandler.obtainMessage(WIFI_P2P_DISCONNECTED).sendToTarget();
                            }
                        }
                    } else {
                        // Notify disconnect message.
                        Logger.d(TAG, "P2P device is disconnected.");
                        // Clearing before posting makes the size smaller than the reported count,
                        // which is what triggers the disconnect notification.
                        mPeerDevices.clear();
                        mEventHandler.obtainMessage(WIFI_P2P_DISCONNECTED).sendToTarget();
                    }
                    break;
                }
                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: {
                    WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    if (device != null) {
                        Logger.d(TAG, "Self p2pDevice changed, status: " + device.status + ", " + device.deviceName);
                        mEventHandler.obtainMessage(WIFI_THIS_DEVICE_CHANAGE, device).sendToTarget();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Only stores references; nothing runs until initialize.
     */
    public WifiP2pConnection(Context context, Handler eventHandler) {
        mContext = context;
        mEventHandler = eventHandler;
    }

    /**
     * Builds primary-sink WFD info through ReflectUtil with the control port and throughput, then
     * applies it asynchronously; the result is only logged.
     */
    private void setWfdInfo(final boolean isAvailableForSession) {
        Logger.d(TAG, "setWfdInfo(), isAvailableForSession: " + isAvailableForSession);
        ReflectUtil.WifiP2pWfdInfoReflect wfdInfo = ReflectUtil.WifiP2pWfdInfoReflect.newInstance(
            ReflectUtil.WifiP2pWfdInfoReflect.PRIMARY_SINK, SESSION_CTRL_PORT, WIFI_MAX_THROUGHPUT);
        wfdInfo.setWfdEnabled(true);
        // Available for session.
        wfdInfo.setSessionAvailable(isAvailableForSession);
        // Coupled sink support at source.
        wfdInfo.setCoupledSinkSupportAtSource(false);

        ReflectUtil.WifiP2pManagerReflect.setWFDInfo(mWifiP2pManager, mChannel, wfdInfo.get(),
                new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        Logger.d(TAG, "set WFD info success: " + (isAvailableForSession ? "enable" : "disable"));
                    }

                    @Override
                    public void onFailure(int reason) {
                        Logger.e(TAG, "set WFD info failed, " + reason);
                    }
                });
    }

    /**
     * Asynchronous; a failure is only logged and not retried here.
     */
    private void createGroup() {
        mWifiP2pManager.createGroup(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "WifiP2pManager createGroup success.");
            }

            @Override
            public void onFailure(int reason) {
                Logger.e(TAG, "WifiP2pManager createGroup failed, " + reason);
            }
        });
    }

    @Override
    public void initialize(String devName) {
        Logger.i(TAG, "initialize(), deviceName: " + devName);

        // A second call while the worker thread is alive is ignored.
        if (mWorkThread != null && mWorkThread.isAlive()) {
            Logger.e(TAG, "WifiP2pConnection already initialized.");
            return;
        }

        mWorkThread = new HandlerThread("HandlerThread:WifiP2pConnection");
        mWorkThread.start();

        mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(mContext.WIFI_P2P_SERVICE);
        // Binding the channel to the worker looper makes WifiP2pManager listener callbacks, such
        // as the one in disconnect, run on the worker thread.
        mChannel = mWifiP2pManager.initialize(mContext, mWorkThread.getLooper(), null);

        // The device name is changed only for a non-empty name, with no result listener.
        if (!TextUtils.isEmpty(devName)) {
            ReflectUtil.WifiP2pManagerReflect.setDeviceName(mWifiP2pManager, mChannel, devName,
                    null);
        }

        mWifiEventHandler = new WifiEventHandler(mWorkThread.getLooper());
        // Queued before the receiver is registered, so the group removal runs before any
        // createGroup triggered by an enabled-state broadcast, since both go through this handler.
        mWifiEventHandler.sendEmptyMessage(WIFI_P2P_INIT);

        // create Wifi P2p Listener
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mReceiver = new WifiP2pBroadcastReceiver(mWifiEventHandler);
        // register WifiP2pBroadcastReceiver
        mContext.registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void disconnect() {
        Logger.i(TAG, "disconnect()");
        // Local state is reset at once so the next connection event counts from zero; a new group
        // is created only after the removal succeeds.
        mPeerDevices.clear();
        mConnectedPeersCount = 0;
        if (mWifiP2pManager != null) {
            mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "WifiP2pManager removeGroup success.");
                    createGroup();
                }

                @Override
                public void onFailure(int reason) {
                    Logger.e(TAG, "WifiP2pManager removeGroup onFailure, reason: " + reason);
                }
            });
        }
    }

    @Override
    public void release() {
        Logger.i(TAG, "release()");
        // Must follow initialize, since unregistering a receiver that was never registered throws.
        // Unregistering first stops new events from being posted before the thread is torn down.
        mContext.unregisterReceiver(mReceiver);
        mPeerDevices.clear();
        if (mWifiP2pManager != null) {
            mWifiP2pManager.removeGroup(mChannel, null);
        }
        if (mChannel != null) {
            mChannel.close();
        }
        if (mWorkThread != null) {
            // Drops pending messages such as queued IP retries before the looper quits.
            mWifiEventHandler.removeCallbacksAndMessages(null);
            mWorkThread.quitSafely();
            mWorkThread = null;
        }
    }

    @Override
    public synchronized List<IDevice> getPeerDevices() {
        return mPeerDevices;
    }

    @Override
    public synchronized IDevice getSelfDevice() {
        return mSelfDevice;
    }
}
