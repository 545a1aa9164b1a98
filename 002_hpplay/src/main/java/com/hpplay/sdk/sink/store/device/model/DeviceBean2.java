package com.hpplay.sdk.sink.store.device.model;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class DeviceBean2 {
    private static final String TAG = "DeviceBean";
    public String uid;

    public static DeviceBean2 fromJson(String json) {
        DeviceBean2 device = null;
        try {
            device = new DeviceBean2();

            JSONObject o = new JSONObject(json);
            device.uid = o.optString("uid");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            device = null;
        }
        return device;
    }

    public static String toJson(DeviceBean2 d) {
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
