/*
 * Plain record of one listening phone; AudioRouter keys devices by cuid.
 */
package com.hpplay.sdk.sink.business.audio;

/**
 * A phone that plays the TV sound: its user id and the UDP address it listens on.
 */
public class AudioDeviceInfo {
    public String cuid;
    public String ip;
    public int port;
}
