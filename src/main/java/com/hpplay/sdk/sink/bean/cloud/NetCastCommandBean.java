/*
 * Every value, including st, seekto and vt, is held as a string, so readers compare or parse them
 * as text.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** Cloud play control: st 1 play, 2 pause, 3 stop, 4 seek (seekto), 5-7 volume (vt). */
public class NetCastCommandBean {
    public String sid;
    public String uri;
    public String st;
    public String seekto;
    public String vt;
}
