/*
 * A process singleton pairs one high-performance Wi-Fi lock with a set of holder keys.
 * acquireWifiLock adds a key and acquires; releaseWifiLock removes a key and releases only when
 * the set is empty. Both methods are synchronized, so the set and the lock always change together.
 */
package com.jalnenix.sink;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jalnenix.sink.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps Wi-Fi at full performance while a source casts: the lock is held while any session that
 * acquired it (the app's own calls count as session null) has not released it.
 */
class CastWifiManager {
    private static final String TAG = "CastWifiManager";
    private static CastWifiManager sInstance;
    private final WifiManager.WifiLock mWifiLock;
    /**
     * Being a set, one key acquired twice needs one release. E.g. A and B acquire; releasing A
     * keeps the lock, and releasing B frees it.
     */
    private final Set<String> mSessions = new HashSet<>();

    private CastWifiManager(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        // Not reference counted, so repeated acquires hold the lock once and a single release
        // frees it; the set does the counting instead.
        mWifiLock.setReferenceCounted(false);
    }

    static synchronized CastWifiManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastWifiManager(context);
        }
        return sInstance;
    }

    synchronized void acquireWifiLock(String sessionKey) {
        Logger.d(TAG, "acquireWifiLock " + sessionKey);
        mSessions.add(sessionKey);
        mWifiLock.acquire();
    }

    synchronized void releaseWifiLock(String sessionKey) {
        Logger.d(TAG, "releaseWifiLock " + sessionKey + ", held: " + mWifiLock.isHeld());
        mSessions.remove(sessionKey);
        if (mSessions.isEmpty()) {
            mWifiLock.release();
        }
    }
}
