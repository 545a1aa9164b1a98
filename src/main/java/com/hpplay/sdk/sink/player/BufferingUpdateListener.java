/*
 * Reports a player's buffering progress as a percent value.
 */
package com.hpplay.sdk.sink.player;

public interface BufferingUpdateListener {
    void onBufferingUpdate(ILelinkPlayer player, int percent);
}
