/*
 * Receives the new video width and height; IJK's sample aspect values never reach it.
 */
package com.hpplay.sdk.sink.player;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(ILelinkPlayer player, int width, int height);
}
