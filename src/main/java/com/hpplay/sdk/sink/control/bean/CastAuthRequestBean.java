/*
 * Carries one cast-authorization request. The CIBN path uses cibnUrl, the Hpplay path uses
 * hpplayUrl with param, and both echo requestID back in their answer.
 */
package com.hpplay.sdk.sink.control.bean;

/**
 * @description 请求投放内容管控的信息
 */

public class CastAuthRequestBean {
    /**
     * 地址
     */
    public String hpplayUrl;
    public String cibnUrl;
    public String param;
    /**
     * 投放的内容地址
     */
    public String playUrl;
    /**
     * 投放的类型
     */
    public int mimeType = -1;
    /**
     * 投放的类型
     */
    public int castType = -1;
    /**
     * 客户端发送的请求ID
     */
    public String requestID;
}
