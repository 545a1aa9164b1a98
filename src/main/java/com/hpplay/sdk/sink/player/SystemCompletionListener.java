/*
 * Set on a MediaPlayer, it ignores that player and runs the inherited completion handling for
 * PhoenixPlayer.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

/**
 * Adapts a MediaPlayer callback to the shared handling.
 */
class SystemCompletionListener extends VariableCompletionListener implements MediaPlayer.OnCompletionListener {
    SystemCompletionListener(PhoenixPlayer player) {
        super(player);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onCompletion(player);
    }
}
