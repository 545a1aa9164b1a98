/*
 * Converts a saved device, which carries only its uid, to and from a one-key JSON object; both
 * directions log and return null on any exception instead of throwing.
 */
package com.hpplay.sdk.sink.store.device.model;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class SavedDeviceBean {
    private static final String TAG = "DeviceBean";
    public String uid;

    public static SavedDeviceBean fromJson(String json) {
        SavedDeviceBean device = null;
        try {
            device = new SavedDeviceBean();

            JSONObject o = new JSONObject(json);
            // optString yields an empty string, not null, when the key is absent.
            device.uid = o.optString("uid");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            device = null;
        }
        return device;
    }

    public static String toJson(SavedDeviceBean d) {
        String json = null;
        try {
            JSONObject o = new JSONObject();
            o.put("uid", d.uid);
            json = o.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return json;
    }
}
