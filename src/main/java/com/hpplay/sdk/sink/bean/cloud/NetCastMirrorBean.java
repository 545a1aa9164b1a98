/*
 * Carries roomid, uri, suid and ms, all as strings.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** Cloud mirror push: the room to join. */
public class NetCastMirrorBean {
    public String roomid;
    public String uri;
    public String suid;
    public String ms;
}
