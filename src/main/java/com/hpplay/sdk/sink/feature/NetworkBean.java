package com.hpplay.sdk.sink.feature;

/**
 * 在enableQR生成二维码是作为QRConfig.setNetworkBean参数
 */

public class NetworkBean {
    //网络类型
    public static int NET_UNKNOWN = 0;
    /**
     * These are mutable static fields rather than constants, so a reassignment changes them for
     * every user.
     */
    public static int NET_WIFI_24 = 1;
    public static int NET_WIFI_5G = 2;
    public static int NET_ETH = 3;
    public static int NET_AP = 4;
    //WiFi时的mac地址，未接入WiFi传空，XXXXXXXXXXXX
    public String wifiBSSID;
    //WiFi时的名字，未接入WiFi传空
    public String netName;
    //IP 格式内容：XXX.XXX.XXX.XXX
    public String ip;
    //网络类型 NET_WIFI_24  NET_WIFI_5G  NET_ETH NET_AP
    public int netType;
}
