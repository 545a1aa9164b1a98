/*
 * Reads an Android system property by reflecting on the hidden SystemProperties class, and falls
 * back to an empty string on any failure.
 */
package com.hpplay.sdk.sink.config;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, a hidden API, by reflection.
 */
public class SystemPropertiesReader {
    private static final String TAG = "SystemProperties2";

    /**
     * @return the property's value, "" when it is unset or cannot be read
     */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // A missing class or method and any invocation error all end here as "", so callers
            // need no try block.
            return "";
        }
    }
}
