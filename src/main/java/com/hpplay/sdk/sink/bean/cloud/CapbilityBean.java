/*
 * Carries the sink's reported fields as strings and converts them to a JSONObject through
 * JsonWrapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** What this sink tells the IM server it can do. */
public class CapbilityBean {
    public String bssid;
    public String name;
    public String fe;
    public String ver;
    public String pol;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
