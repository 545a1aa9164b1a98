/*
 * Base for the system and mirror buffering listeners: it forwards each percentage to
 * PhoenixPlayer's listener, passing the wrapper and ignoring the backend mp. Unlike the other
 * bases it logs nothing, and it does nothing when no listener is set.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Passes a backend onBufferingUpdate callback on to PhoenixPlayer's listener, with PhoenixPlayer as the player.
 */
class VariableBufferingListener implements BufferingUpdateListener {
    static final String TAG = "PhoenixPlayer";
    final PhoenixPlayer player;

    VariableBufferingListener(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(ILelinkPlayer mp, int percent) {
        if (player.mOnBufferingUpdateListener != null) {
            player.mOnBufferingUpdateListener.onBufferingUpdate(player, percent);
        }
    }
}
