package com.hpplay.sdk.sink.feature;

/**
 * 投屏码配置
 */

public class VipAuthSetting {

    /**
     * 往发送端的WIFI guestWifi(轻应用定义 访客wifi)
     * 用于跳转wifi
     */
    public String ssid;

    /**
     * 用于签名生成 使用轻应用的appId IMEI等
     */
    public String uuid;

}
