/*
 * Set on a MediaPlayer, whose size callback has no aspect arguments, so width and height pass to
 * the inherited handling as they are.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

/**
 * Adapts a MediaPlayer callback to the shared handling.
 */
class SystemVideoSizeChangedListener extends VariableVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    SystemVideoSizeChangedListener(PhoenixPlayer player) {
        super(player);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        onVideoSizeChanged(player, width, height);
    }
}
