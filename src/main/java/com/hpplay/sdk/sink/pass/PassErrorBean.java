/*
 * Error report linked to a message by msgID; ERROR_APPID is the only code defined here.
 */
package com.hpplay.sdk.sink.pass;

public class PassErrorBean {
    public int errorCode;
    public String errorMsg;
    public String msgID;

    public static final int ERROR_APPID = 4;

}
