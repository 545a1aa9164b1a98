/*
 * Header fields serialised as they are by JsonWrapper; unlike the body beans it does not extend
 * BaseBean, so it declares its own manifestVer.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Header frame of every pass-through message. */
public class DescribeBean {
    public int ver;
    public String id;
    public int manifestType;
    public int manifestVer;
    public int handler;
    public int subscribe;
    public String sessionID;
    public String uid;
    public String cuid;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
