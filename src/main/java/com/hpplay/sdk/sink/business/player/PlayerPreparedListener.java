/*
 * Moves PlayerView into its prepared state when the player finishes preparing. It cancels the
 * pending loading timeout, marks the state prepared and forwards the event to the controller and
 * the outer listener. It then reads the video size, refreshes the display, clamps the start
 * position and reports the prepare. Finally it either raises an error or starts the surface
 * snapshot.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.player.render.SurfaceRenderView;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerPreparedListener implements OnPreparedListener {
    final PlayerView playerView;

    PlayerPreparedListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onPrepared(ILelinkPlayer mp) {
        SinkLog.i("PlayerView", "onPrepared current: " + playerView.mPlayInfo.position + " duration: " + playerView.getDuration());
        // Message 2 is the code PlayerHandler maps to onLoadingTimeout, so removing it stops the
        // timeout from firing after preparation.
        playerView.mHandler.removeMessages(2);
        playerView.mCurrentState = 2;
        playerView.mBuffering = false;
        if (playerView.mMediaController != null) {
            playerView.mMediaController.onPrepared();
        }
        if (playerView.mOnPreparedListener != null) {
            playerView.mOnPreparedListener.onPrepared(playerView.mMediaPlayer);
        }
        // A player that throws here leaves the previous width and height in place, and preparation
        // continues.
        try {
            playerView.mVideoWidth = mp.getVideoWidth();
            playerView.mVideoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w("PlayerView", e);
        }
        SinkLog.i("PlayerView", "onPrepared mVideoWidth/mVideoHeight: " + playerView.mVideoWidth + "/" + playerView.mVideoHeight);
        // Refreshes with the size just read.
        playerView.refreshDisplay();
        // A negative position is normalised to 0, e.g. -1 becomes 0, before the prepare is
        // reported.
        if (playerView.mPlayInfo.position < 0) {
            playerView.mPlayInfo.position = 0;
        }
        // Duration is read once here, and the -1 check below uses this value.
        int duration = playerView.getDuration();
        playerView.mSessionReporter.reportPrepared(playerView.mPlayInfo, mp);
        // Cast type 2 resumes playback from the stored position right after preparing.
        if (playerView.mPlayInfo.castType == 2) {
            SinkLog.i("PlayerView", "onPrepared by mirror");
            playerView.resumeFromPosition();
        }

        // no duration and no video size with the system decoder is treated as a player error
        if (duration == -1 && playerView.mVideoWidth == 0 && playerView.mVideoHeight == 0 && playerView.mPlayInfo.playerChoice == 1) {
            // -1010 is passed as the error's what with extra 0, which sends the prepared player
            // into the error path instead of the snapshot path.
            playerView.mErrorListener.onError(mp, -1010, 0);
        } else {
            // Only the SurfaceView-backed renderer has snapshot notifications.
            if (playerView.mRenderSurface instanceof SurfaceRenderView) {
                ((SurfaceRenderView)playerView.mRenderSurface).snapShotStart();
            }
        }
    }

}
