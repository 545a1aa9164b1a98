/*
 * Plain data holder for a conference cast, carrying sender identity, department, device, session
 * and switch fields plus a numeric stop reason.
 */
package com.hpplay.sdk.sink.conference;

public class ConferenceCastBean {
    public String jobNumber;
    public String department;
    //发送端UUID
    public String umac;
    public String emac;
    public String pmac;

    public String deviceType;
    public String sessionId;
    public String infoswitch;
    //-10001发送端手动停止；-10002云会议异常停止；-10003服务主动停止，-10004服务停止接收黑名单（发送端IP在黑名单中）
    public int stopReason;
}
