/*
 * Set on a MediaPlayer, it runs the inherited prepared handling, which marks PhoenixPlayer
 * prepared before notifying.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

/**
 * Adapts a MediaPlayer callback to the shared handling.
 */
class SystemPreparedListener extends VariablePreparedListener implements MediaPlayer.OnPreparedListener {
    SystemPreparedListener(PhoenixPlayer player) {
        super(player);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        onPrepared(player);
    }
}
