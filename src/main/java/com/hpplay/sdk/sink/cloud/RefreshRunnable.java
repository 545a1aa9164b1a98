/*
 * Fired by AuthTask after the refresh delay; it asks the Session's AuthSDK to authenticate again
 * and does not repost itself.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RefreshRunnable implements Runnable {
    final AuthTask task;

    RefreshRunnable(AuthTask authTask) {
        this.task = authTask;
    }

    @Override
    public void run() {
        SinkLog.i("AuthTask", "mRefreshRunnable run");
        Session session = Session.getInstance();
        if (session != null) {
            session.getAuthSdk().requestAuth();
        }
    }
}
