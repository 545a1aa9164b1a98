/*
 * Holds one scene request's fields and converts them to a JSONObject through
 * JsonWrapper.toJsonObject.
 */
package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

public class ADSceneRequestBean {
    public String url;
    public String appid;
    public String tid;
    public String uid;
    public String sdk_ver;
    public String apk_ver;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
