/*
 * Keeps one Handler timer that triggers re-authentication, either as a refresh some hours ahead or
 * as a retry following a fixed back-off list; release cancels both runnables and drops the
 * handler.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.TimeUnit;

public class AuthTask {
    private final String tag = "AuthTask";
    /**
     * Retry delays in milliseconds are 10, 30, 60 and 90 minutes; retryIndex selects the next one.
     */
    int[] retryDelays = {600000, 1800000, 3600000, 5400000};
    Handler handler = null;
    int retryIndex = 0;
    private Runnable refreshRunnable = new RefreshRunnable(this);
    private Runnable retryRunnable = new RetryRunnable(this);

    public void scheduleRefresh(int hours) {
        release();
        // Refreshes one hour before the given interval but never sooner than one hour: 24 gives 23
        // hours, while 1, 0 or a negative value gives 1.
        int authInterval = Math.max(hours - 1, 1);
        SinkLog.i("AuthTask", "refreshAuth " + authInterval);
        // new Handler() binds to the calling thread's Looper, so scheduling must run on a thread
        // that has one.
        this.handler = new Handler();
        this.handler.postDelayed(this.refreshRunnable, TimeUnit.HOURS.toMillis((long) authInterval));
        resetRetry();
    }

    public void scheduleRetry() {
        // Once all four delays are used, further retries are ignored until scheduleRefresh resets
        // the index.
        if (this.retryIndex < this.retryDelays.length) {
            release();
            this.handler = new Handler();
            SinkLog.i("AuthTask", "reAuth " + this.retryDelays[this.retryIndex]);
            this.handler.postDelayed(this.retryRunnable, (long) this.retryDelays[this.retryIndex]);
            return;
        }
        SinkLog.i("AuthTask", "reAuth ignore");
    }

    private boolean isRetryPending() {
        return this.handler != null && this.retryIndex < this.retryDelays.length;
    }

    public void resetRetry() {
        this.retryIndex = 0;
    }

    public void release() {
        if (this.handler != null) {
            SinkLog.i("AuthTask", "release");
            this.handler.removeCallbacks(this.retryRunnable);
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler = null;
        }
    }
}
