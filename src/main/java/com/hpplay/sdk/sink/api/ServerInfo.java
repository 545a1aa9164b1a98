/*
 * Snapshot of the receiver server handed to the host: names, language, ports, resolution, mirror
 * and player settings, frame-rate limits, preemption models, network delay and the device's uid
 * and hid.
 */
package com.hpplay.sdk.sink.api;

/**
 * State and settings of the receiver server; serviceStatus 0 means not running.
 */
public class ServerInfo {
    public int serviceStatus;
    public String deviceName;
    public String aliasName;
    public int language;
    public String networkName;
    public int serverPort;
    public int remotePort;
    public String resolution;
    public int displayMode;
    public int forceResetMirrorPlayer;
    public int mirrorPinShowType;
    public int surfaceType;
    public int playerType;
    public boolean showFps;
    public int maxFps;
    public int cloudPreemptModel;
    public int localPreemptModel;
    public long netDelay;
    public String uid;
    public String hid;
}
