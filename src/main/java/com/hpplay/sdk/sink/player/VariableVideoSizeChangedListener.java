/*
 * Base for the system and mirror size listeners. Each change is logged as width x height, for
 * example "onVideoSizeChanged 1920x1080", then forwarded with the wrapper in place of the backend
 * mp; without a listener only the log line remains.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Passes a backend onVideoSizeChanged callback on to PhoenixPlayer's listener, with PhoenixPlayer as the player.
 */
class VariableVideoSizeChangedListener implements OnVideoSizeChangedListener {
    static final String TAG = "PhoenixPlayer";
    final PhoenixPlayer player;

    VariableVideoSizeChangedListener(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoSizeChanged(ILelinkPlayer mp, int width, int height) {
        SinkLog.i(TAG, "onVideoSizeChanged " + width + "x" + height);
        if (player.mOnVideoSizeChangedListener != null) {
            player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
        }
    }
}
