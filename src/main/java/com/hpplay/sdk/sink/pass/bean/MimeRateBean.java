/*
 * One bean serves both directions: rate carries the request and error carries the outcome in the
 * reply.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Play rate request (manifest 12); error is 0 or -1 in the reply. */
public class MimeRateBean extends BaseBean {
    public double rate;
    public int error;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
