/*
 * Error reply that pairs a numeric code with its text, serialised by JsonWrapper.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Error body (manifest -1). */
public class ErrorBean extends BaseBean {
    public int errorCode;
    public String error;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
