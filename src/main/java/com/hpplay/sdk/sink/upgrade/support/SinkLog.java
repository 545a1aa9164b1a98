/*
 * Adds file logging on top of the util SinkLog: all three methods go through one lazily created
 * LogWriterLogger.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;

/**
 * The business module's com.hpplay.sdk.sink.util.SinkLog, plus the log file written through
 * LogWriterLogger (native log lines come in through writeLog).
 */
public class SinkLog extends com.hpplay.sdk.sink.util.SinkLog {
    private static LogWriterLogger sLogger;

    /**
     * Synchronized so that concurrent first callers still share a single logger.
     */
    private static synchronized LogWriterLogger logger() {
        if (sLogger == null) {
            sLogger = new LogWriterLogger();
        }
        return sLogger;
    }

    public static void enableLogWriter(Context context) {
        logger().enableLogWriter(context);
    }

    public static void disableLogWriter() {
        logger().stopLogWriter();
    }

    /**
     * Queues one line (e.g. from the native library) for the log file.
     */
    public static void writeLog(String line) {
        // Creates the logger if needed, even when enableLogWriter was never called.
        logger().sendLog(line);
    }
}
