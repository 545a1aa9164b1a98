/*
 * Base for the system and mirror seek listeners. isSeekComplete is set to true before forwarding,
 * so a listener that seeks again from onSeekComplete already sees the earlier seek as finished;
 * the flag is set even when no listener is set.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Passes a backend onSeekComplete callback on to PhoenixPlayer's listener, with PhoenixPlayer as the player.
 */
class VariableSeekCompleteListener implements SeekCompleteListener {
    static final String TAG = "PhoenixPlayer";
    final PhoenixPlayer player;

    VariableSeekCompleteListener(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(ILelinkPlayer mp) {
        SinkLog.i(TAG, "onSeekComplete " + player);
        // The seek is no longer in flight, so canSeek() may report true again.
        player.isSeekComplete = true;
        if (player.mOnSeekCompleteListener != null) {
            player.mOnSeekCompleteListener.onSeekComplete(player);
        }
    }
}
