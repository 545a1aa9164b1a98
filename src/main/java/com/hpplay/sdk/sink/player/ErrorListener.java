/*
 * Receives the player and two error codes, and answers with a boolean.
 */
package com.hpplay.sdk.sink.player;

public interface ErrorListener {
    boolean onError(ILelinkPlayer player, int what, int extra);
}
