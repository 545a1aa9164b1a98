/*
 * Callback a player invokes, passing itself, when a seek finishes.
 */
package com.hpplay.sdk.sink.player;

public interface SeekCompleteListener {
    void onSeekComplete(ILelinkPlayer player);
}
