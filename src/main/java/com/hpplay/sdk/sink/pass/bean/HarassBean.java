/*
 * Two-field answer written to JSON by JsonWrapper; the caller chooses both values.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Connect answer sent to a sender: st/std as in NetCastConnectBean. */
public class HarassBean extends BaseBean {
    public int st;
    public int std;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
