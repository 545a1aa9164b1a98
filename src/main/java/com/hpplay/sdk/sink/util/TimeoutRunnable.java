/*
 * Runs on JankWatcher's thread when its timeout elapses and requests a stack dump labelled
 * "Handler".
 */
package com.hpplay.sdk.sink.util;

class TimeoutRunnable implements Runnable {
    final JankWatcher watcher;

    TimeoutRunnable(JankWatcher w) {
        this.watcher = w;
    }

    @Override
    public void run() {
        watcher.monitor.dumpStackTrace("Handler");
    }
}
