/*
 * Plain public holder for a source device's identity and cast details; nothing here checks or
 * fills the fields, so any of them may be null or zero.
 */
package com.hpplay.sdk.sink.business.enterprise;

/**
 * The source device a temporary-rights request is made for.
 */
public class SourceTemAuthBean {
    public String sourceHid;
    public String sourceMac;
    public String sourceId;
    public String sourceUid;
    public String sourceIp;
    public String sourceUuid;
    public String sourceTid;
    public String sourceSessionId;
    public String sourceChannel;
    public String sourceDeviceName;
    public int castType;
    public int protocol;
}
