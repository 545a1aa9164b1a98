/*
 * Holds the interaction's ad fields as strings and turns them into a JSONObject through
 * JsonWrapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Ad interaction message sent over IM. */
public class InteractiveBean {
    public String ads;
    public String appid;
    public String creativeid;
    public String hid;
    public String u;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
