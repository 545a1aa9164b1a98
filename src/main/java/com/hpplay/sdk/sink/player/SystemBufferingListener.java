/*
 * Registered on an android MediaPlayer, it drops that player and runs the inherited handling,
 * which reports PhoenixPlayer as the buffering source.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

/**
 * Adapts a MediaPlayer callback to the shared handling.
 */
class SystemBufferingListener extends VariableBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    SystemBufferingListener(PhoenixPlayer player) {
        super(player);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        onBufferingUpdate(player, percent);
    }
}
