/*
 * A single callback in which the action number tells which kind of message text arrived.
 */
package com.hpplay.sdk.sink.longlink;

/**
 * Receives the long link's messages of the actions it was added for.
 */
public interface OnMessageListener {
    void onMsg(long action, String msg);
}
