/*
 * Every field, ports included, is a String, and JsonWrapper turns the whole object into JSON;
 * fields that are never set stay null.
 */
package com.hpplay.sdk.sink.pincode.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;

import org.json.JSONObject;

/**
 * What the pin code server stores for this receiver: address, ports and names.
 */
public class DataBean {
    public String ip;
    public String port;
    public String raop_port;
    public String airplay_port;
    public String mirror_port;
    public String link_port;
    public String agent_port;
    public String remote_port;
    public String mac;
    public String version;
    public String tmp;
    public String hostname;
    public String name;
    public String extendStr;
    public String uid;
    public String a;
    public String pt;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
