/*
 * Every value, even st, period and duration, is a string, and the whole bean becomes a JSONObject
 * through JsonWrapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Play status sent back to a cloud sender: st 0 progress, 1 playing, 2 paused, 3 stopped, 4 error. */
public class NetCastStatusBean {
    public String sid;
    public String uri;
    public String st;
    public String std;
    public String period;
    public String duration;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
