/*
 * Forwards every info event to the view's outside info listener before acting on a few codes. 701
 * and 702 (the standard buffering start and end) toggle the view's buffering flag and spinner, 265
 * shows an unsupported-4K toast, and 20001 on player type 3 marks the surface not ready.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnInfoListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;

class PlayerInfoListener implements OnInfoListener {
    final MultiplePlayerView view;

    PlayerInfoListener(MultiplePlayerView playerView) {
        this.view = playerView;
    }

    @Override
    public boolean onInfo(ILelinkPlayer iLelinkPlayer, int arg0, int arg1) {
        SinkLog.i("MultiplePlayerView", "onInfo: what/extra: " + arg0 + "/" + arg1);
        if (this.view.mInfoListener != null) {
            this.view.mInfoListener.onInfo(iLelinkPlayer, arg0, arg1);
        }
        // The controller hears about buffering even without a media controller, but state 4 and
        // the spinner are only set when a media controller exists.
        if (arg0 == 701) {
            this.view.buffering = true;
            if (this.view.mController != null) {
                this.view.mController.onBufferingStart();
            }
            if (this.view.mMediaController != null) {
                this.view.mCurrentState = 4;
                this.view.mMediaController.showBuffering();
            }
        } else if (arg0 == 702) {
            this.view.buffering = false;
            if (this.view.mMediaController != null) {
                this.view.mCurrentState = 3;
                this.view.mMediaController.hideBuffering();
            }
            // When buffering ends, playback resumes unless the user is still seeking. In that case
            // the view is paused instead, so the player does not run under the drag.
            if (this.view.mIsSeeking) {
                SinkLog.i("MultiplePlayerView", "mInfoListener pause player because isDragging now");
                this.view.pause();
            } else {
                this.view.start();
            }
        } else if (arg0 == 265) {
            SinkLog.w("MultiplePlayerView", "onInfo: 4k video, ali can not play");
            SinkToastUtil.showMessage(this.view.mContext, Resource.getString("unsupported_4k"), 1);
        } else if (arg0 == 20001 && this.view.getPlayerType2() == 3) {
            // mirror renders on the HiSilicon surface
            SinkLog.w("MultiplePlayerView", "onInfo mirror use hisi surface");
            this.view.mSurfaceReady = false;
        }
        // Returns true for every code, including ones this method ignores.
        return true;
    }
}
