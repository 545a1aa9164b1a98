/*
 * Base for the system and mirror prepared listeners. mState is set to 2 before the listener runs,
 * so a listener that starts playback from onPrepared already finds the player prepared; the state
 * also changes when no listener is set.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Passes a backend onPrepared callback on to PhoenixPlayer's listener, with PhoenixPlayer as the player.
 */
class VariablePreparedListener implements OnPreparedListener {
    static final String TAG = "PhoenixPlayer";
    final PhoenixPlayer player;

    VariablePreparedListener(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(ILelinkPlayer mp) {
        SinkLog.i(TAG, "onPrepared " + player);
        // From here on start, pause, seek and position reads are accepted by the player.
        player.mState = 2;
        if (player.mOnPreparedListener != null) {
            player.mOnPreparedListener.onPrepared(player);
        }
    }
}
