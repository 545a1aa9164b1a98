/*
 * Like the Lebo body, except that appID names the source app alongside the free-form data.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Third-party app pass-through body (manifest 10000). */
public class PassThirdBean extends BaseBean {
    public String appID;
    public Object data;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
