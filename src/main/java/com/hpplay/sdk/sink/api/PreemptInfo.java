/*
 * Identifies one sender in the preemption lists by name, network addresses and device ids, along
 * with its list type and last update time.
 */
package com.hpplay.sdk.sink.api;

/**
 * A sender in the preemption lists.
 */
public class PreemptInfo {
    public String key;
    public long updateTime;
    public int listType;
    public int netType;
    public String name;
    public String hid;
    public String mac;
    public String idfa;
    public String ip;
    public String uids;
}
