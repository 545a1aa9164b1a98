/*
 * Writes the device list into JSON by hand rather than through JsonWrapper, so the nested items
 * come out as an array of objects with ip, name and pinCode.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Devices of a conference multi-mirror (manifest 10), completed with pin and name by Parser. */
public class ConferenceMultiMirrorDeviceBean extends BaseBean {
    public List<ConferenceMultiMirrorDeviceItem> data;

    public static class ConferenceMultiMirrorDeviceItem {
        public String ip;
        public String name;
        public String pinCode;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("manifestVer", manifestVer);
            JSONArray array = new JSONArray();
            // A null list still yields an empty data array, so receivers always find the key.
            if (data != null) {
                for (ConferenceMultiMirrorDeviceItem item : data) {
                    // org.json drops a key whose value is null, so an item that lacks a name or a
                    // pin leaves that key out.
                    array.put(new JSONObject().put("ip", item.ip).put("name", item.name).put("pinCode", item.pinCode));
                }
            }
            json.put("data", array);
        } catch (Exception e) {
            SinkLog.w("ConferenceMultiMirrorDeviceBean", e);
        }
        return json;
    }
}
