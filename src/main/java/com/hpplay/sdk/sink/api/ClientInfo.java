/*
 * Describes one sender: display name, id, icon, and its source, protocol and mirror source types.
 */
package com.hpplay.sdk.sink.api;

/**
 * A connected sender.
 */
public class ClientInfo {
    public String name;
    public String clientID;
    public String icon;
    public int sourceType;
    public int protocol;
    public int mirrorSourceType;
}
