/*
 * Simulates a Wi-Fi Display link over USB so that the caller's handler receives the same
 * peer-found and disconnect events as a real P2P session. initialize() must run first. It obtains
 * the P2P manager and channel, may rename the device, and publishes WFD info as a sink. It then
 * registers the USB receiver and builds the self and peer entries. After that, the receiver keeps
 * the shared peer list in step with attach broadcasts and reports detach to the handler. release()
 * undoes the registration.
 */
package com.jalnenix.sink.protocol.miracast.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.text.TextUtils;

import com.jalnenix.sink.protocol.miracast.MiracastManager;
import com.jalnenix.sink.protocol.miracast.ReflectUtil;
import com.jalnenix.sink.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a real link: the local and peer devices carry fixed names, MAC and IP strings, and
 * events 202 and 206 are posted to the handler on USB attach and detach.
 */
public class FakeUsbConnection implements IConnection {

    private static final String TAG = "FakeUsbConnection";

    /**
     * mWifiP2pManager and mChannel are null until initialize() sets them, and setWfdInfo depends
     * on both.
     */
    private Context mContext;
    private UsbBroadcastReceiver mReceiver;
    private Handler mEventHandler;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;

    /**
     * These are instance constants. Throughput and port go into the WFD info, and the two type
     * values tag the self device as sink and each peer as source.
     */
    private final int WIFI_MAX_THROUGHPUT = 54;
    private final int SESSION_CTRL_PORT = 7236;
    private final int TYPE_WFD_SOURCE = 0;
    private final int TYPE_WFD_SINK = 1;

    private FakeUsbDevice mSelfDevice;
    /**
     * Shared with the receiver, whose onReceive runs on the main thread because it is registered
     * without a handler.
     */
    private List<IDevice> mPeerDevices = new ArrayList<IDevice>();

    public FakeUsbConnection(Context context, Handler handler) {
        super();
        mContext = context;
        mEventHandler = handler;
    }

    @Override
    public void initialize(String devName) {
        Logger.i(TAG, "initialize(), deviceName: " + devName);

        WifiP2pManager manager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        mWifiP2pManager = manager;
        // The channel uses the main looper and no channel listener. It must exist before
        // initSelfDevice, since setWfdInfo sends through it.
        WifiP2pManager.Channel channel = manager.initialize(mContext, mContext.getMainLooper(), null);
        mChannel = channel;

        // A null or empty name leaves the system P2P device name unchanged.
        if (!TextUtils.isEmpty(devName)) {
            ReflectUtil.WifiP2pManagerReflect.setDeviceName(manager, channel, devName, null);
        }

        // 注册USB连接广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        mReceiver = new UsbBroadcastReceiver();
        // Registered here and unregistered in release(); calling release() without a prior
        // initialize() hands null to unregisterReceiver.
        mContext.registerReceiver(mReceiver, filter);

        // 初始化本端和对端设备
        initSelfDevice(devName);
        // If a USB device is already attached at startup, this adds the peer without waiting for
        // an attach broadcast.
        initPeerDevice();
    }

    @Override
    public void disconnect() {
        Logger.i(TAG, "disconnect()");
        // Only the peer list is cleared; the receiver stays registered, so a later attach
        // repopulates the list.
        mPeerDevices.clear();
    }

    @Override
    public void release() {
        Logger.i(TAG, "release()");
        mContext.unregisterReceiver(mReceiver);
        mPeerDevices.clear();
    }

    @Override
    public List<IDevice> getPeerDevices() {
        // Returns the live list, which the receiver changes in onReceive; callers see later
        // additions and clears.
        return mPeerDevices;
    }

    @Override
    public IDevice getSelfDevice() {
        return mSelfDevice;
    }

    private void initSelfDevice(String devName) {
        mSelfDevice = new FakeUsbDevice(devName, "00:33:ee:ff:90", "192.168.1.100", TYPE_WFD_SINK);
        setWfdInfo(true);
    }

    private void initPeerDevice() {
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // Any attached USB device counts, since the device list is not filtered by type or vendor.
        if (manager.getDeviceList().size() > 0) {
            // The event goes out 2 * 1000 = 2000 ms later rather than at once as on attach. This
            // peer's IP string differs from the one the receiver uses.
            mPeerDevices.add(new FakeUsbDevice("USB-Client", "00:33:ee:ff:83", "192.168.1.102", TYPE_WFD_SOURCE));
            // 202: 找到设备事件
            mEventHandler.sendEmptyMessageDelayed(MiracastManager.WIFI_P2P_PEER_DEVICE_CHANGED, 2 * 1000);
        }
    }

    /**
     * Builds WFD info as a primary sink with control port 7236 and throughput 54, marked enabled
     * and without coupled-sink support. The result arrives asynchronously and is only logged, so a
     * failure does not change any state here.
     */
    private void setWfdInfo(final boolean isAvailableForSession) {
        // WFD相关的系统信息
        ReflectUtil.WifiP2pWfdInfoReflect wfdInfo = ReflectUtil.WifiP2pWfdInfoReflect.newInstance(
                ReflectUtil.WifiP2pWfdInfoReflect.PRIMARY_SINK, SESSION_CTRL_PORT, WIFI_MAX_THROUGHPUT);
        wfdInfo.setWfdEnabled(true);
        wfdInfo.setSessionAvailable(isAvailableForSession);
        wfdInfo.setCoupledSinkSupportAtSource(false);

        ReflectUtil.WifiP2pManagerReflect.setWFDInfo(mWifiP2pManager, mChannel,
                wfdInfo.get(), new WifiP2pManager.ActionListener() {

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

    /*****************************************************************************
     *
     *** 广播接收类 ***
     *
     ****************************************************************************/

    private class UsbBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Detach posts its event but leaves the peer list intact. The list is cleared only by
            // disconnect() or release().
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // USB client，通知业务找到设备 (202)
                mPeerDevices.clear();
                // Clearing first means repeated attach broadcasts leave a single peer entry
                // instead of duplicates.
                mPeerDevices.add(new FakeUsbDevice("USB-Client", "00:33:ee:ff:83", "192.168.1.105", TYPE_WFD_SOURCE));
                mEventHandler.sendEmptyMessage(MiracastManager.WIFI_P2P_PEER_DEVICE_CHANGED);

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // usb连接断开 (206)
                mEventHandler.sendEmptyMessage(MiracastManager.WIFIP2P_DISCONNECTED);
            }
        }

    }

}
