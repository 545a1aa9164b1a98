/*
 * Holds the user id and an int type for that change.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** IM notice that the VIP state of user uuid changed. */
public class NetVipAuth {
    public String uuid;
    public int type;
}
