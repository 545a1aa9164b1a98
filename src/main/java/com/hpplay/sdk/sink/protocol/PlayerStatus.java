/*
 * Mutable holder whose public fields start as 0 and null until a caller fills them.
 */
package com.hpplay.sdk.sink.protocol;

/**
 * Filled by Bridge.getPlayerStatus for the native side: Bridge.PLAYER_STATUS_IDLE or
 * PLAYER_STATUS_ALIVE, and the IP of the source playing.
 */
public class PlayerStatus {
    public int playerStatus;
    public String sourceIp;
}
