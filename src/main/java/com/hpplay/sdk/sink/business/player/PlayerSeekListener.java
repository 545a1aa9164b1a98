/*
 * Handles a finished seek for a PlayerView by working on its fields directly. It reports the new
 * position, marks the seek finished, and passes the event on to an optional outer listener and, on
 * cloud cast, to the session's cloud-cast listener. It then pauses or starts the player depending
 * on mSeeking.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.SeekCompleteListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * After a seek, it reports the position, then resumes or stays paused depending on the drag state.
 */
class PlayerSeekListener implements SeekCompleteListener {
    final PlayerView playerView;

    PlayerSeekListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onSeekComplete(ILelinkPlayer mediaPlayer) {
        SinkLog.i("PlayerView", "onSeekComplete position: " + mediaPlayer.getCurrentPosition());

        // 上报拖动之后的播放位置
        playerView.mSessionReporter.reportSeekPosition(playerView.mPlayInfo.getKey(), playerView.mMediaPlayer.getCurrentPosition());

        // Set before the outer listener runs, so that listener already sees the seek as finished.
        playerView.mSeekFinished = true;
        if (playerView.mOnSeekCompleteListener != null) {
            playerView.mOnSeekCompleteListener.onSeekComplete(mediaPlayer);
        }
        if (playerView.isCloudCast()) {
            // 拖动结束后上报播放器当前位置，仅针对云投屏链路
            Session.getInstance().cloudCastListener.onSeekComplete(playerView.mPlayInfo.getKey(), mediaPlayer.getCurrentPosition());
        }
        // While dragging, the frame stays paused.
        if (playerView.mSeeking) {
            SinkLog.i("PlayerView", "mSeekCompleteListener pause player because isDragging now");
            playerView.pause();
        } else {
            playerView.start();
        }
    }
}
