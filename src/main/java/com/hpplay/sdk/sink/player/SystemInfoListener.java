/*
 * Set on a MediaPlayer, it ignores that player and returns the inherited handler's result to
 * MediaPlayer unchanged.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

/**
 * Adapts a MediaPlayer callback to the shared handling.
 */
class SystemInfoListener extends VariableInfoListener implements MediaPlayer.OnInfoListener {
    SystemInfoListener(PhoenixPlayer player) {
        super(player);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return onInfo(player, what, extra);
    }
}
