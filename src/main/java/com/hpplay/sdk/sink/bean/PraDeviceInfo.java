/*
 * Holds two strings, ip and mac, for one neighbour on the local network.
 */
package com.hpplay.sdk.sink.bean;

/**
 * One row of the ARP table: ip and mac of a device on the LAN.
 */
public class PraDeviceInfo {
    public String ip;
    public String mac;
}
