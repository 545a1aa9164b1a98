/*
 * Holds the sender's fields, all as strings, as the IM message carries them.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** A cloud sender that connected over IM. */
public class NetCastUserBean {
    public String sid;
    public String suid;
    public String sname;
    public String sdid;
    public String shid;
    public String sm;
    public String sc;
    public String sicon;
    public String mac;
    public String vuuid;
    public String s_oaid;
    public String app_id;
}
