/*
 * Watchdog that posts TimeoutRunnable to its own HandlerThread 300 ms after start() and cancels it
 * on end(). A stack dump fires only when the work between the two calls lasts longer than that.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.HandlerThread;

class JankWatcher {
    final ServerStateHelper monitor;

    private HandlerThread watchdogThread;
    private Handler watchdogHandler;
    private Runnable timeoutTask;

    public JankWatcher(ServerStateHelper debug) {
        this.monitor = debug;
        watchdogThread = new HandlerThread("卡顿检测");
        timeoutTask = new TimeoutRunnable(this);
        // Started before getLooper, which returns null for a thread that is not yet running.
        watchdogThread.start();
        watchdogHandler = new Handler(watchdogThread.getLooper());
    }

    public void start() {
        watchdogHandler.postDelayed(timeoutTask, 300L);
    }

    public void end() {
        watchdogHandler.removeCallbacks(timeoutTask);
    }
}
