/*
 * Single-field request serialised by JsonWrapper, where mirror holds the fill mode code.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Mirror fill request: 1 origin screen, 2 full screen. */
public class MirrorFullBean extends BaseBean {
    public int mirror;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
