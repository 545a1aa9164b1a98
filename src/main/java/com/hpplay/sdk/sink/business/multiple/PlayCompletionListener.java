/*
 * Handles the end of playback for the multi-player view. It sets the view's state to 5, tells the
 * media controller and then any outside completion listener, and finally reports the play end. All
 * of this state lives on the shared view.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnCompletionListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayCompletionListener implements OnCompletionListener {
    final MultiplePlayerView view;

    PlayCompletionListener(MultiplePlayerView playerView) {
        this.view = playerView;
    }

    @Override
    public void onCompletion(ILelinkPlayer iLelinkPlayer) {
        SinkLog.i("MultiplePlayerView", "onCompletion");
        this.view.mCurrentState = 5;
        if (this.view.mMediaController != null) {
            this.view.mMediaController.onPlayComplete();
        }
        if (this.view.mCompletionListener != null) {
            this.view.mCompletionListener.onCompletion(this.view.mMediaPlayer);
        }
        this.view.reportPlayEnd();
    }
}
