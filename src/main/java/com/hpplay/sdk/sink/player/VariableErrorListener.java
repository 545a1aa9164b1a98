/*
 * Base for the system and mirror error listeners: every error is logged with what, extra and the
 * wrapper, then passed on. When no listener is set the result is false, meaning the error is
 * unhandled.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Passes a backend onError callback on to PhoenixPlayer's listener, with PhoenixPlayer as the player.
 */
class VariableErrorListener implements ErrorListener {
    static final String TAG = "PhoenixPlayer";
    final PhoenixPlayer player;

    VariableErrorListener(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(ILelinkPlayer mp, int what, int extra) {
        SinkLog.w(TAG, "onError what: " + what + " extra: " + extra + " " + player);
        return player.mOnErrorListener != null && player.mOnErrorListener.onError(player, what, extra);
    }
}
