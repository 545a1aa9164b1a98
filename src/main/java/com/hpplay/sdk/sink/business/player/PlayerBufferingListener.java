/*
 * Caches each buffering percentage in the PlayerView's mBufferPercent, then forwards the update to
 * its optional buffering listener.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.BufferingUpdateListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;

class PlayerBufferingListener implements BufferingUpdateListener {

    final PlayerView playerView;

    PlayerBufferingListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onBufferingUpdate(ILelinkPlayer mediaPlayer, int percent) {
        playerView.mBufferPercent = percent;
        if (playerView.mOnBufferingListener != null) {
            playerView.mOnBufferingListener.onBufferingUpdate(mediaPlayer, percent);
        }
    }
}
