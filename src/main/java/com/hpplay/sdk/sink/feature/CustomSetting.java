package com.hpplay.sdk.sink.feature;

/**
 * 定制参数配置
 */
public class CustomSetting {
    /**
     * 转发链接，会为视频拼接一个userId参数
     * 使用时，需要有认证开关和用户信息接口SinkManager.setConnectParameterCallback
     */
    public String redirectUrl;
    /**
     * 错误码转发链接，用于服务端在返回错误码598时，通知服务端跳转到其他页面，还是使用原地址播放
     * 使用时 需要保证redirectUrl不能为空
     */
    public String errorUrl;
}
