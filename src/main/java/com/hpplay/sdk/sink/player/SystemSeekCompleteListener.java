/*
 * Set on a MediaPlayer, it runs the inherited seek handling, which clears the in-flight seek on
 * PhoenixPlayer.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

/**
 * Adapts a MediaPlayer callback to the shared handling.
 */
class SystemSeekCompleteListener extends VariableSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    SystemSeekCompleteListener(PhoenixPlayer player) {
        super(player);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        onSeekComplete(player);
    }
}
