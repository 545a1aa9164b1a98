/*
 * Has no fields of its own; toJson gives whatever JsonWrapper makes of the inherited fields.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Conference multi-mirror state body; its content comes from the conference client. */
public class ConferenceMultiMirrorStateBean extends BaseBean {

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
