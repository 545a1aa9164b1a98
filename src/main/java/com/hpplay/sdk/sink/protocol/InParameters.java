/*
 * A plain carrier of server start and publish settings: public fields only, with no defaults,
 * checks or methods. Renaming a field or changing its type breaks the native lookup even though
 * the Java code still compiles.
 */
package com.hpplay.sdk.sink.protocol;

/**
 * Start and publish parameters handed to liblelink (_initServer, _publishService); the native side
 * reads these fields by name.
 */
public class InParameters {
    /**
     * Unset fields reach the native side as Java defaults: null for strings and arrays, 0 for
     * ints.
     */
    public String mac;
    public String deviceId;
    public String packageName;
    public String ip;
    public String regType;
    public String domain;
    public String host;
    public int port;
    public int[] serverPorts;
    public String[] txtKeys;
    public String[] txtValues;
    public String deviceName;
    public String dlnaName;
    public int dlna;
    public int lelinkfp;
    public int mdnsEnable;
    public int fps;
    public int width;
    public int height;
    public int broadcastTimeout;
    public int broadcastState;
    public int broadcastDirection;
    public int dlnaManufacturer;
    public String dlnaCompany;
    public String dlnaCompanyURL;
    public String dlnaDeviceName;
    public String dlnaDeviceURL;
    public String dlnaDeviceDescribe;
    public String dlnaUUID;
    public String dlnaUPC;
    public int dlnaLelinkSwitch;
    public int authMode;
    public String authPwd;
    public int permissionMode;
    public String permissionDid;
    public String permissionPreSN;
    public String uid;
    public String netCastVer;
    public String channel;
    public String appInfo;
    public String appKey;
    public int videoFrameType;
    public String buildType;
    public int sockWaitTimeOut;
    public int teleControlPort;
    public int logBaseState;
    public int mirrorSyncType;
}
