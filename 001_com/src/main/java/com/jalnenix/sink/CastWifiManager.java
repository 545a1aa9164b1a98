package com.jalnenix.sink;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jalnenix.sink.utils.Logger;

/**
 * Keeps Wi-Fi at full performance while a source casts. The lock is not reference counted: one
 * release undoes any number of acquires.
 */
class CastWifiManager {
    private static final String TAG = "CastWifiManager";
    private static CastWifiManager sInstance;
    private final WifiManager.WifiLock mWifiLock;

    private CastWifiManager(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mWifiLock.setReferenceCounted(false);
    }

    static synchronized CastWifiManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastWifiManager(context);
        }
        return sInstance;
    }

    void acquireWifiLock() {
        Logger.d(TAG, "acquireWifiLock");
        mWifiLock.acquire();
    }

    void releaseWifiLock() {
        Logger.d(TAG, "releaseWifiLock, held: " + mWifiLock.isHeld());
        mWifiLock.release();
    }
}
