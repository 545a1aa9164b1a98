/*
 * The fields match the ip, core port and move port arguments of TouchEventSender.start.
 */
package com.hpplay.sdk.sink.pass.bean;

/** Where the sender listens for reverse control events (manifest 11). */
public class ReverseControlBean extends BaseBean {
    public String ip;
    public int coreEventPort;
    public int moveEventPort;
}
