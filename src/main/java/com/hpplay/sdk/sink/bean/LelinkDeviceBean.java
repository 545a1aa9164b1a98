/*
 * Keeps what a sender reported about itself and uses it to fill gaps in a cast's parameters.
 */
package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * A sender device as reported on connect (native WHAT_CONNECT_REPORT), keyed by its uid cu.
 */
public class LelinkDeviceBean {
    public String cu;
    public String name;
    public String mac;
    public String uuid;
    public String vuuid;
    public String s_oaid;
    public String appID;
    public int platform;
    public int sWidth;
    public int sHeight;

    /**
     * Copies what this device told us into a cast's parameters, leaving values the cast already
     * carries.
     */
    public void sync(OutParameters parameters) {
        // A field is copied only when the cast's value is null or empty and this one's is not, so
        // sourceDeviceName "" with name "Pad" becomes "Pad", while a value already set stays.
        if (TextUtils.isEmpty(parameters.sourceDeviceName) && !TextUtils.isEmpty(name)) {
            parameters.sourceDeviceName = name;
        }
        if (TextUtils.isEmpty(parameters.sourceMac) && !TextUtils.isEmpty(mac)) {
            parameters.sourceMac = mac;
        }
        // appID fills sourceChannel, the one copy where the two names differ.
        if (TextUtils.isEmpty(parameters.sourceChannel) && !TextUtils.isEmpty(appID)) {
            parameters.sourceChannel = appID;
        }
    }
}
