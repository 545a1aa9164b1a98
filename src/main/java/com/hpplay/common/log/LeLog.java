package com.hpplay.common.log;

import android.util.Log;

/**
 * Upper-case methods print to logcat only; lower-case ones also trace the line to the callback set
 * with enableTrace (the file log writer).
 */
public class LeLog {
    private static ILogCallback sTrace;

    public static void enableTrace(ILogCallback callback) {
        sTrace = callback;
    }

    private static void trace(int level, String tag, String msg, Throwable tr) {
        ILogCallback trace = sTrace;
        if (trace != null) {
            trace.onCastLog(level, " " + "??VDIWEA".charAt(level) + "/" + tag + ": " + msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
        }
    }

    public static void V(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void V(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
        trace(Log.VERBOSE, tag, msg, tr);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void D(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
        trace(Log.DEBUG, tag, msg, tr);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void I(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
        trace(Log.INFO, tag, msg, tr);
    }

    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void W(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void W(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        w(tag, "", tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
        trace(Log.WARN, tag, msg, tr);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void E(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        trace(Log.ERROR, tag, msg, tr);
    }
}
