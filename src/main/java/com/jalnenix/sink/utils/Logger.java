/*
 * Sends every message to android.util.Log under one fixed tag, with the caller's tag folded into
 * the message text as "tag:msg", so all output can be filtered by a single tag.
 */
package com.jalnenix.sink.utils;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
    private static final String TAG = "JalneNixSink";

    public static void v(String tag, String msg) {
        Log.v(TAG, getFormatMessage(tag, msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, getFormatMessage(tag, msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, getFormatMessage(tag, msg));
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, getFormatMessage(tag, msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(TAG, getFormatMessage(tag, msg), tr);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(TAG, getFormatMessage(tag, null), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, getFormatMessage(tag, msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG, getFormatMessage(tag, msg), tr);
    }


    /**
     * Nulls become empty strings, so tag "Net" with msg null gives "Net:" and tag null with msg
     * "x" gives ":x"; the w(tag, tr) overload uses this to print only "tag:" before the stack
     * trace.
     */
    private static String getFormatMessage(String tag, String msg) {
        return (tag == null ? "" : tag) + ":" + (msg == null ? "" : msg);
    }
}
