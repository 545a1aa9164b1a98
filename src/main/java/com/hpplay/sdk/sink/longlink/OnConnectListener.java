/*
 * Declares one callback with no arguments, so a failure carries no reason or error code.
 */
package com.hpplay.sdk.sink.longlink;

/**
 * Told when the long link cannot be made or is lost.
 */
public interface OnConnectListener {
    void onConnectFailed();
}
