/*
 * Listens for connectivity, hotspot and screen-on broadcasts and keeps the shared
 * ServerTaskManager's server running on the device's current address. mStartIp holds the address
 * the server last started for, and a restart happens only when the current address differs from it
 * or is still unknown. Connectivity broadcasts are debounced by cancelling and reposting
 * WHAT_BROADCAST_COMING on the Handler built from ReceiverHandler. onReceive(boolean) looks for
 * any connected network and either goes on to restartServerIfNecessary or stops the server.
 * Hotspot transitions stop, start or restart the server directly from onReceive.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ApUtil;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkReceiver";

    /**
     * Replaced with the context of each delivered broadcast.
     */
    private Context mContext;

    /**
     * Same string as ConnectivityManager.CONNECTIVITY_ACTION.
     */
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Hotspot state action, which the public SDK does not expose as a constant, so it is written
     * out here.
     */
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";

    public static final int WHAT_BROADCAST_COMING = 100;
    public static final int WHAT_RESTART_SERVER = 200;

    /**
     * Delays in milliseconds for the debounced network check and for the short and long delayed
     * restarts.
     */
    public static final int DELAY_BROADCAST_COMING = 3000;
    public static final int DELAY_RESTART_SERVER = 2000;
    public static final int DELAY_RESTART_SERVER2 = 8000;


    /**
     * Hotspot states that getWifiApState can return; FAILED is also what it falls back to when the
     * reflective call does not work.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;


    private WifiManager mWifiManager;
    /**
     * True until the first network result is handled; lets restartServerIfNecessary skip the
     * sticky broadcast that Android replays when the receiver is registered.
     */
    private boolean mFirstComing = true;
    private ConnectivityManager mConnectivityManager;

    /**
     * Last hotspot state acted on; a broadcast reporting the same state again is ignored.
     */
    private int mPreAPState = 0;
    /**
     * Empty means no known start address, which forces a restart the next time a network is found.
     */
    public String mStartIp = "";

    private ServerTaskManager mServerTaskManager;
    private ServerStartCallback mServerStartListener = new ServerStartListener(this);
    private Handler mHandler = new Handler(new ReceiverHandler(this));

    public NetworkReceiver(Context context) {
        this.mContext = context;
        SinkLog.i(TAG, "NetworkReceiver context: " + context.getApplicationContext());
        mServerTaskManager = ServerTaskManager.getInstance();
        mServerTaskManager.setStartCallback(mServerStartListener);
        getWifiManager();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeding with the current state makes a first hotspot broadcast that repeats it a no-op.
        mPreAPState = getWifiApState(getWifiManager());
        mStartIp = Session.getInstance().getIpAddress(mContext);
        SinkLog.i(TAG, "NetworkReceiver mStartIp: " + mStartIp);
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Only one connectivity action is registered, chosen by a device flag; both lead to the
        // same debounced check.
        if (DeviceFeature.useWifiStateBroadcast()) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else {
            filter.addAction(CONNECTIVITY_CHANGE);
        }
        filter.addAction(WIFI_AP_STATE_CHANGED);
        filter.addAction(ACTION_SCREEN_ON);
        return filter;
    }

    public int getWifiApState(WifiManager wifiManager) {
        int state;
        try {
            // getWifiApState is a hidden method reached by reflection. Any failure, including a
            // null manager (the resulting NullPointerException is caught too), yields
            // WIFI_AP_STATE_FAILED, which onReceive treats like a disabled hotspot.
            state = (Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            state = WIFI_AP_STATE_FAILED;
        }
        return state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SinkLog.i(TAG, "onReceive action: " + action);
        mContext = context;
        if (action.equals(WIFI_AP_STATE_CHANGED)) {
            int state = getWifiApState(getWifiManager());
            SinkLog.i(TAG, "state: " + state + "  preState: " + mPreAPState);
            if (mPreAPState == state) {
                SinkLog.i(TAG, "ignore ,reason pre ap state equal current state");
            } else {
                mPreAPState = state;
                // When the hotspot goes down, the server is restarted with ap=true if
                // Session.checkAddress accepts the current address, and stopped otherwise.
                // ENABLING is left alone until ENABLED arrives.
                if (state == NetworkReceiver.WIFI_AP_STATE_DISABLING
                        || state == NetworkReceiver.WIFI_AP_STATE_DISABLED
                        || state == NetworkReceiver.WIFI_AP_STATE_FAILED) {
                    if (Session.getInstance().checkAddress(mContext)) {
                        SinkLog.i(TAG, "onReceive ap restart server");
                        restartServerIfNecessary(true);
                    } else {
                        mServerTaskManager.stopServer();
                    }
                } else if (state == NetworkReceiver.WIFI_AP_STATE_ENABLED) {
                    SinkLog.i(TAG, "onReceive ap startServer");
                    mServerTaskManager.startServer();
                }
            }
        } else if (action.equals(CONNECTIVITY_CHANGE)) {
            // Debounce: broadcasts at 0 s, 1 s and 2 s leave a single message that fires at 5 s.
            mHandler.removeMessages(WHAT_BROADCAST_COMING);
            mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION ignore");
            } else {
                NetworkInfo.DetailedState state = info.getDetailedState();
                SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION state: " + state);
                // Only CONNECTED and DISCONNECTED schedule a check; intermediate states such as
                // CONNECTING are ignored.
                switch (state) {
                    case CONNECTED:
                    case DISCONNECTED:
                        mHandler.removeMessages(WHAT_BROADCAST_COMING);
                        mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
                        break;
                }
            }
        } else if (action.equals(ACTION_SCREEN_ON)) {
            // Screen-on forces the cloud client to drop and re-open its connection.
            PublicCastClient.getInstanceFromApplication().disconnect();
            PublicCastClient.getInstanceFromApplication().reconnect();
        }
    }

    /**
     * Decides what to do once the network has settled. The first connected network found ends the
     * search and goes to restartServerIfNecessary; with none, the server survives only if a
     * hotspot is open.
     */
    final void onReceive(boolean ap) {
        SinkLog.i(TAG, "onReceive");
        Session.getInstance().reportIpAddress(mContext);
        try {
            // Re-fetched here if the constructor could not obtain it.
            if (mConnectivityManager == null) {
                mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // getAllNetworks and getNetworkInfo(Network) exist from API 21; older releases use
            // getAllNetworkInfo.
            if (Build.VERSION.SDK_INT >= 21) {
                Network[] infos1 = mConnectivityManager.getAllNetworks();
                if (infos1 != null) {
                    for (Network _info : infos1) {
                        if (_info != null) {
                            try {
                                NetworkInfo info = mConnectivityManager.getNetworkInfo(_info);
                                if (info != null && info.isConnected()) {
                                    SinkLog.i(TAG, "onReceive restart in infos1");
                                    restartServerIfNecessary(ap);
                                    return;
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    }

                }
            } else {
                NetworkInfo[] infos2 = mConnectivityManager.getAllNetworkInfo();
                if (infos2 != null) {
                    for (NetworkInfo info : infos2) {
                        if (info != null && info.isConnected()) {
                            SinkLog.i(TAG, "onReceive restart in infos2");
                            restartServerIfNecessary(ap);
                            return;
                        }
                    }
                }
            }
            // With no connected network, the start address is forgotten so that the next
            // connection counts as a change and restarts the server.
            mStartIp = "";
            SinkLog.i(TAG, "onReceive reset mStartIp");
            if (ApUtil.isWifiApOpen(mContext)) {
                SinkLog.i(TAG, "onReceive restart wifiApOpen");
                restartServerIfNecessary(ap);
            } else {
                Session.getInstance().getDispatchHelper().setState(1);
                Session.getInstance().getDispatchHelper().setErrorCode(400);
                mServerTaskManager.stopServer();
            }
            // Reached only when no network was connected; the connected paths return early and
            // leave mFirstComing to restartServerIfNecessary.
            mFirstComing = false;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void restartServerIfNecessary(boolean ap) {
        // BroadcastReceiver reports here whether the broadcast being handled is the sticky replay
        // delivered at registration.
        boolean netInitialStickyBroadcast = isInitialStickyBroadcast();
        SinkLog.i(TAG, "restartServerIfNecessary mFirstComing:" + mFirstComing + ", netInitialStickyBroadcast:" + netInitialStickyBroadcast);
        // Only the first replayed broadcast is skipped; the flag is cleared, so later ones are
        // checked normally.
        if (mFirstComing && netInitialStickyBroadcast) {
            SinkLog.i(TAG, "ignore first coming network broadcast");
            mFirstComing = false;
        } else {
            String currentIp = Session.getInstance().getIpAddress(mContext);
            SinkLog.i(TAG, "restartServerIfNecessary mStartIp:" + mStartIp + ", currentIp:" + currentIp + " ap:" + ap);
            // 热点地址时直接重启服务
            if (ap && DeviceFeature.useWifiStateBroadcast() && "192.168.43.1".equalsIgnoreCase(mStartIp)) {
                restartServer();
            } else if (TextUtils.isEmpty(mStartIp) || !mStartIp.equals(currentIp)) {
                // Updated before any delayed restart, so a repeat call while the restart is
                // pending sees equal addresses and does nothing.
                mStartIp = currentIp;
                if (DeviceFeature.delayRestartServer()) {
                    if (DeviceFeature.useLongRestartDelay()) {
                        SinkLog.i(TAG, "restartServerIfNecessary delay 8s restartServer");
                        // Removing before sending leaves at most one pending restart, and each new
                        // change pushes it back by the full delay.
                        mHandler.removeMessages(WHAT_RESTART_SERVER);
                        mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER2);
                    } else {
                        SinkLog.i(TAG, "restartServerIfNecessary delay 2s restartServer");
                        mHandler.removeMessages(WHAT_RESTART_SERVER);
                        mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER);
                    }
                } else {
                    restartServer();
                }
            }
        }
    }

    public WifiManager getWifiManager() {
        // Created lazily and cached once non-null; while mContext is null it returns null and
        // tries again on the next call.
        if (mWifiManager == null) {
            try {
                if (mContext == null) {
                    SinkLog.i(TAG, "getWifiManager mContext is null, can not getWifiManager");
                } else {
                    mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                mWifiManager = null;
            }
        }
        return mWifiManager;
    }

    /**
     * Stopped first so the server can start again on the current address.
     */
    final void restartServer() {
        mServerTaskManager.stopServer();
        mServerTaskManager.startServer();
    }

    public void release() {
        // Drops a pending debounced network check so it does not run after release.
        mHandler.removeCallbacks(null);
        mHandler.removeMessages(WHAT_BROADCAST_COMING);
    }
}
