/*
 * Base for the system and mirror info listeners: it logs what and extra, then returns the
 * PhoenixPlayer listener's answer, or false when none is set. The backend mp argument is ignored.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Passes a backend onInfo callback on to PhoenixPlayer's listener, with PhoenixPlayer as the player.
 */
class VariableInfoListener implements InfoListener {
    static final String TAG = "PhoenixPlayer";
    final PhoenixPlayer player;

    VariableInfoListener(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(ILelinkPlayer mp, int what, int extra) {
        SinkLog.i(TAG, "onInfo what: " + what + " extra: " + extra);
        return player.mOnInfoListener != null && player.mOnInfoListener.onInfo(player, what, extra);
    }
}
