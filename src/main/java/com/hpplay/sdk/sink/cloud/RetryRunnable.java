/*
 * Performs one retry: it requests authentication, then advances retryIndex.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RetryRunnable implements Runnable {
    final AuthTask task;

    RetryRunnable(AuthTask authTask) {
        this.task = authTask;
    }

    @Override
    public void run() {
        SinkLog.i("AuthTask", "mRetryRunnable run");
        Session session = Session.getInstance();
        if (session != null) {
            session.getAuthSdk().requestAuth();
        }
        this.task.retryIndex++;
        // From index 0 the runs come 10, 30, 60 and 90 minutes apart; after the fourth run the
        // index reaches 4 and the chain ends, as it also does once release has nulled the handler.
        if (this.task.handler == null || this.task.retryIndex >= this.task.retryDelays.length) {
            SinkLog.i("AuthTask", "mRetryRunnable complete");
        } else {
            this.task.handler.postDelayed(this, (long) this.task.retryDelays[this.task.retryIndex]);
        }
    }
}
