package com.hpplay.sdk.sink.control.bean;

/**
 * @description 服务鉴权请求需要的参数
 */

public class ServerAuthRequestBean {
    /**
     * 请求的地址
     */
    public String appAuthUrl;
}
