package com.hpplay.sdk.sink.connect;

/**
 * State of the cloud connection: 0 after a successful auth, before the IM link is made.
 */
public class ConnectState {
    public static volatile int state = -1;
}
