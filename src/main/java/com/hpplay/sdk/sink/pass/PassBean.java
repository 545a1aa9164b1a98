/*
 * Incoming pass-through message with msg, msgID and a session ID. The nested in.handler takes
 * HANDLER_APP or HANDLER_SDK to choose which side handles it.
 */
package com.hpplay.sdk.sink.pass;

public class PassBean {

    public static final int HANDLER_APP = 1;    //由第三方应用处理
    public static final int HANDLER_SDK = 2;    //由云平台SDK的推荐应用处理


    public static class In {
        public int handler;
        public String sourceAppID;
    }

    public In in;
    public String msgID;
    public String msg;
    public String passSessionID;
}
