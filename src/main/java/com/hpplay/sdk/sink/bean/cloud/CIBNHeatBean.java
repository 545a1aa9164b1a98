/*
 * Holds a cast permission flag, the three media codes it applies to, and a reason.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** IM push from the CIBN control: whether the named media may still be cast. */
public class CIBNHeatBean {
    public int allowcast;
    public String media_code;
    public String media_seriescode;
    public String media_cpcode;
    public String reason;
}
