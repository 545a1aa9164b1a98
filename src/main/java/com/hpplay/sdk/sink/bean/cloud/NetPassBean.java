/*
 * The content travels as one string, pc, wrapped in a JSONObject through JsonWrapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Pass-through content carried over IM. */
public class NetPassBean {
    public String pc;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
