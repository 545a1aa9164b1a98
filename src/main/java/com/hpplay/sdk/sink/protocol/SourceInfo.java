/*
 * Two public string fields, null until the caller sets them.
 */
package com.hpplay.sdk.sink.protocol;

/**
 * The sender of an incoming cast, as passed by the native side to Bridge.isLocalUserDenied.
 */
public class SourceInfo {
    public String sourceUid;
    public String sourceIp;
}
