/*
 * Outgoing notice serialised by JsonWrapper; cuid names the sender whose routing ended.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Tells the sender that audio secret routing to cuid stopped. */
public class AudioSecretStopBean extends BaseBean {
    public String cuid;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
