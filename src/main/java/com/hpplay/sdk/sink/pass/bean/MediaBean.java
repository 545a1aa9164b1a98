/*
 * Describes the media behind a uri by name, actor and director, and becomes JSON through
 * JsonWrapper.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/** Media asset of a cast uri (manifest 2). */
public class MediaBean extends BaseBean {
    public String uri;
    public String name;
    public String actor;
    public String director;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
