/*
 * Device record that adds URLs, udn, type and an online value to the base id and name, with a
 * clone that copies fields shallowly.
 */
package com.hpplay.sdk.sink.dmp;

import com.hpplay.sdk.sink.util.SinkLog;

public class DeviceBean extends BaseDMPBean implements Cloneable {
    private final String TAG = "DeviceBean";
    public String actionUrl;
    public String baseUrl;
    public String udn;
    public String type;
    public int online;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Reached only when cloning throws; the exception is logged and null is returned, so
        // callers must check for null.
        return null;
    }
}
