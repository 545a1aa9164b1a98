/*
 * After a seek finishes, it reports the new position under the play info's key, sets
 * mSeekCompleted and notifies any outside seek listener. It then pauses the view if the user is
 * still seeking, or starts it otherwise.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnSeekCompleteListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SeekCompleteListener implements OnSeekCompleteListener {
    final MultiplePlayerView view;

    SeekCompleteListener(MultiplePlayerView playerView) {
        this.view = playerView;
    }

    @Override
    public void onSeekComplete(ILelinkPlayer iLelinkPlayer) {
        SinkLog.i("MultiplePlayerView", "onSeekComplete position: " + iLelinkPlayer.getCurrentPosition());
        // The reported position comes from the view's own player, while the log line uses the
        // callback's player.
        this.view.mReporter.reportSeekPosition(this.view.mPlayInfo.getKey(), this.view.mMediaPlayer.getCurrentPosition());
        this.view.mSeekCompleted = true;
        if (this.view.mSeekCompleteListener != null) {
            this.view.mSeekCompleteListener.onSeekComplete(iLelinkPlayer);
        }
        if (this.view.mIsSeeking) {
            SinkLog.i("MultiplePlayerView", "mSeekCompleteListener pause player because isDragging now");
            this.view.pause();
        } else {
            this.view.start();
        }
    }
}
