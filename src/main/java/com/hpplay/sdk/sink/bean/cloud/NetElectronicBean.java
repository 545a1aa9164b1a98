/*
 * Carries the ad ids and the text to show, all as strings.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** IM message that ends an electronic ad and shows its text. */
public class NetElectronicBean {
    public String u;
    public String ads;
    public String sa;
    public String creativeid;
    public String text;
}
