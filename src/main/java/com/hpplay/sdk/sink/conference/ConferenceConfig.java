/*
 * A mutable bundle of receiver settings for a conference client. The callback is fixed at
 * construction, and every other field is set through chained setters that return this same
 * instance. Any field left unset keeps its Java default: null for name and iv, 0 for each port.
 */
package com.hpplay.sdk.sink.conference;

/**
 * Settings handed to the conference client: its callback, the receiver name and service ports.
 */
public class ConferenceConfig {
    /**
     * Final, so the constructor is the only place it can be supplied.
     */
    public final IConferenceCallback callback;
    public String name;
    public String iv;
    public int agentPort;
    public int airPlayPort;
    public int lelinkPort;
    public int mirrorPort;
    public int raopPort;
    public int remotePort;

    public ConferenceConfig(IConferenceCallback callback) {
        this.callback = callback;
    }

    public ConferenceConfig setName(String name) {
        this.name = name;
        return this;
    }

    public ConferenceConfig setIv(String iv) {
        this.iv = iv;
        return this;
    }

    public ConferenceConfig setAgentPort(int port) {
        agentPort = port;
        return this;
    }

    public ConferenceConfig setAirPlayPort(int port) {
        airPlayPort = port;
        return this;
    }

    public ConferenceConfig setLelinkPort(int port) {
        lelinkPort = port;
        return this;
    }

    public ConferenceConfig setMirrorPort(int port) {
        mirrorPort = port;
        return this;
    }

    public ConferenceConfig setRaopPort(int port) {
        raopPort = port;
        return this;
    }

    public ConferenceConfig setRemotePort(int port) {
        remotePort = port;
        return this;
    }
}
