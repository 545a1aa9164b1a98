/*
 * Set on a MediaPlayer. Its false result, returned when no listener is set, makes MediaPlayer go
 * on to call its completion listener.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

/**
 * Adapts a MediaPlayer callback to the shared handling.
 */
class SystemErrorListener extends VariableErrorListener implements MediaPlayer.OnErrorListener {
    SystemErrorListener(PhoenixPlayer player) {
        super(player);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return onError(player, what, extra);
    }
}
