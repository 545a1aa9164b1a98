/*
 * Writes every SDK log line to logcat and, when a host callback is set, mirrors the same line to
 * it. All public variants funnel into one private log method: the lower-case ones choose an
 * android.util.Log level, and the capitalised ones delegate to them. The only shared state read is
 * APIConstants.sLogCallback, which is read again on every call, so a callback registered or
 * cleared later takes effect on the next line.
 */
package com.hpplay.sdk.sink.util;

import android.util.Log;

import com.hpplay.sdk.sink.feature.ILogCallback;

/**
 * The SDK's log: every line goes to logcat and, when the host registered one (option 393225), to
 * APIConstants.sLogCallback. The capitalised variants log the same way.
 */
public class SinkLog {

    /**
     * Joins the message and the throwable into one text, prints it at the given level, then hands
     * it to the host callback.
     */
    private static void log(int level, String tag, String msg, Throwable tr) {
        // With a throwable, its stack trace goes after the message on a new line, or stands alone
        // when msg is null, so w(tag, tr) logs just the trace.
        if (tr != null) {
            msg = (msg == null ? "" : msg + "\n") + Log.getStackTraceString(tr);
        }
        // String.valueOf keeps a null message from reaching println; it prints as "null".
        Log.println(level, tag, String.valueOf(msg));
        // The callback is copied into a local first, so clearing it from another thread between
        // the null check and the call cannot throw.
        ILogCallback callback = APIConstants.sLogCallback;
        if (callback != null) {
            // The callback gets the same Log level constant as logcat, and the tag joined to the
            // text as "tag: text".
            callback.onCastLog(level, tag + ": " + msg);
        }
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void D(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void I(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        log(Log.WARN, tag, null, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void W(String tag, String msg) {
        w(tag, msg);
    }

    public static void W(String tag, Throwable tr) {
        w(tag, tr);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }
}
