/*
 * Body whose data may be any value; its JSON form depends on how JsonWrapper handles an Object
 * field.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Lebo app pass-through body (manifest 100). */
public class PassLeboBean extends BaseBean {
    public Object data;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
