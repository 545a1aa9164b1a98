/*
 * Handles playback completion for a PlayerView by marking its state complete, then notifying its
 * media controller and its optional completion listener, in that order.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerCompletionListener implements CompletionListener {
    
    final PlayerView playerView;

    PlayerCompletionListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onCompletion(ILelinkPlayer mediaPlayer) {
        SinkLog.i("PlayerView", "onCompletion");
        // State 5 is set before either callback runs, so both see the completed state.
        playerView.mCurrentState = 5;
        if (playerView.mMediaController != null) {
            playerView.mMediaController.onPlayComplete();
        }
        if (playerView.mOnCompletionListener != null) {
            // Passes the view's own mMediaPlayer, not the player given to this callback.
            playerView.mOnCompletionListener.onCompletion(playerView.mMediaPlayer);
        }
    }
}
