/*
 * A plain holder with public fields and no checks; any field may be null.
 */
package com.hpplay.sdk.sink.protocol;

/**
 * A pass-through message from a local sender: the session it is for, the sender's IP and the
 * message body.
 */
public class LocalCastInfo {
    public String sessionID;
    public String sourceIp;
    public String message;
}
