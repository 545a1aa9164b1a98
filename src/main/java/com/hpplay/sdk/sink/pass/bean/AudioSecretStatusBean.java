/*
 * Reply body turned into JSON by JsonWrapper from its fields: status, the connection limit and the
 * current count.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Reply to an audio secret status query (manifest 18). */
public class AudioSecretStatusBean extends BaseBean {
    public int status;
    public int maxConnections;
    public int currentConnection;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
