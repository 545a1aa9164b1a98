/*
 * Copies the fields of one Wi-Fi ScanResult and orders scan entries by signal level, strongest
 * first, so a sorted list begins with the strongest access point.
 */
package com.hpplay.sdk.sink.util;

import android.net.wifi.ScanResult;
import android.os.Build;

public class WifiBean implements Comparable<WifiBean>{
    public  String wifiSSID;//用户可读网络名
    public String wifiBSSID ;//网络的BSSID，AP的MAC地址
    public int level ;  //信号强弱程度
    public  int channel;//信道
    private  int frequency;  //频率
    private int channelWidth;//信号带宽
    public long timestamp;//单位为微秒
    private  String capabilities;//认证及加密方式


    public WifiBean(ScanResult scanResult) {
        this.wifiSSID = scanResult.SSID;
        this.wifiBSSID = scanResult.BSSID;
        this.capabilities = scanResult.capabilities;
        this.frequency = scanResult.frequency;
        this.level = scanResult.level;
        // channelWidth needs API 23 and timestamp needs API 17. On older releases they stay 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            this.channelWidth = scanResult.channelWidth;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.timestamp = scanResult.timestamp;
        }
        // Must run after frequency is assigned, because the channel is computed from it.
        this.channel = WifiUtil.getChannelByFrequency(frequency);
    }

    @Override
    public String toString() {
        return "WifiBean{" +
                "wifiSSID='" + wifiSSID + '\'' +
                ", frequency=" + frequency +
                ", level=" + level +
                ", channel=" + channel +
                '}';
    }

    @Override
    public int compareTo(WifiBean o) {
        // A higher level sorts earlier: -40 comes before -70, and equal levels compare as 0.
        return this.level >o.level?-1:(this.level <o.level?1:0);
    }
}
