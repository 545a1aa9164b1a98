/*
 * Handles a player error for the multi-player view. It marks the view state -1 and copies the
 * failed player's last positive position into the play info. It then releases the player and
 * queues message 1 on the view's handler 250 ms later, carrying the what and extra codes as arg1
 * and arg2.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Message;

import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnErrorListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayErrorListener implements OnErrorListener {
    final MultiplePlayerView view;

    PlayErrorListener(MultiplePlayerView playerView) {
        this.view = playerView;
    }

    @Override
    public boolean onError(ILelinkPlayer iLelinkPlayer, int arg0, int arg1) {
        SinkLog.w("MultiplePlayerView", "onError: what/extra: " + arg0 + "/" + arg1);
        this.view.mCurrentState = -1;
        if (iLelinkPlayer != null) {
            int currentPosition = iLelinkPlayer.getCurrentPosition();
            // A position of 0 or below leaves the play info's stored position untouched.
            if (currentPosition > 0) {
                SinkLog.i("MultiplePlayerView", "onError reset currentPosition to PlayInfo position");
                this.view.mPlayInfo.position = currentPosition;
            }
        }
        this.view.releasePlayer();
        // For player choice 3, or for an ad when the FFmpeg library is absent, mRetryCount is set
        // to 3 and any pending message 1 is dropped, so the check below always queues a fresh one.
        if (this.view.mPlayInfo.playerChoice == 3 || (this.view.mPlayInfo.isAD && !LibLoader.isFfmpegExists(this.view.mContext))) {
            SinkLog.w("MultiplePlayerView", "onError: mirror stop");
            this.view.mRetryCount = 3;
            this.view.mHandler.removeMessages(1);
        }
        // At most one message 1 is pending at a time; a second error within the 250 ms window is
        // absorbed and the first error's codes are kept.
        if (!this.view.mHandler.hasMessages(1)) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = arg0;
            message.arg2 = arg1;
            this.view.mHandler.sendMessageDelayed(message, 250);
        }
        return true;
    }
}
