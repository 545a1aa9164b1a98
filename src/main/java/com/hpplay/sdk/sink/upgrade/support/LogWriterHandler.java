/*
 * Handler bound to the looper it is given, so writeLog runs on that thread, one message at a time.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the logger's thread and writes each MSG_WRITE_LOG (what == 1) line to the file.
 */
class LogWriterHandler extends Handler {
    private final LogWriterLogger logger;

    LogWriterHandler(LogWriterLogger logger, Looper looper) {
        super(looper);
        this.logger = logger;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored; obj must be a String or the cast throws.
        if (msg.what == 1) {
            logger.writeLog((String) msg.obj);
        }
    }
}
