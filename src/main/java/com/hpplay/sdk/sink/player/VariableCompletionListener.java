/*
 * Base for the system and mirror completion listeners. Each completion is logged with the wrapper,
 * then resetDuration runs before any listener, so the reset happens even when no completion
 * listener is set.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Passes a backend onCompletion callback on to PhoenixPlayer's listener, with PhoenixPlayer as the player.
 */
class VariableCompletionListener implements CompletionListener {
    static final String TAG = "PhoenixPlayer";
    final PhoenixPlayer player;

    VariableCompletionListener(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(ILelinkPlayer mp) {
        SinkLog.i(TAG, "onCompletion " + player);
        // The total duration is reported as the final position before the listener runs.
        player.resetDuration();
        if (player.mOnCompletionListener != null) {
            player.mOnCompletionListener.onCompletion(player);
        }
    }
}
