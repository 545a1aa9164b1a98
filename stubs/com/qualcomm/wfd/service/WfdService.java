// Stand-in for the Qualcomm Wi-Fi Display system service (vendor HAL/service, not served by any
// registry). There is no WFD service on the host: binding hands out this process-wide object, and
// each createSession() replaces the current session.
package com.qualcomm.wfd.service;

import android.content.Context;

public class WfdService {
    private static WfdService sInstance;
    private WfdSession mSession;
    private int mNextId = 1;

    public static synchronized WfdService bind(Context context) {
        if (sInstance == null) {
            sInstance = new WfdService();
        }
        return sInstance;
    }

    public synchronized void unbind() {
        if (mSession != null) {
            mSession.deinit();
            mSession = null;
        }
    }

    public synchronized WfdSession createSession() {
        mSession = new WfdSession(mNextId++);
        return mSession;
    }

    /**
     * The current session, so that a test can act as the source on it.
     */
    public synchronized WfdSession getSession() {
        return mSession;
    }
}
