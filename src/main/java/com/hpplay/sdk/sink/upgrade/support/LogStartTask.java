/*
 * Resolves LogCache.getLogDir on the worker thread and logs the result; it does no other work.
 */
package com.hpplay.sdk.sink.upgrade.support;

import com.hpplay.sdk.sink.store.LogCache;

/**
 * Worker started by LogWriterLogger.startWorkerThread: prepares the log directory off the caller's
 * thread.
 */
class LogStartTask implements Runnable {
    private static final String TAG = "LogStartTask";

    @Override
    public void run() {
        SinkLog.i(TAG, "log dir " + LogCache.getLogDir());
    }
}
