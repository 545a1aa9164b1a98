/*
 * Filled in by the sink for its answer and turned into a JSONObject through JsonWrapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Answer to a cloud connect request: st/std give the preempt outcome. */
public class NetCastConnectBean {
    public String sid;
    public int st;
    public int std;
    public int cm;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
