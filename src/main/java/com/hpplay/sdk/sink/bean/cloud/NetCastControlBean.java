/*
 * Holds the int allow flag and a reason string.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** Cloud content control: allowcast 0 stops the play with reason. */
public class NetCastControlBean {
    public int allowcast;
    public String reason;
}
