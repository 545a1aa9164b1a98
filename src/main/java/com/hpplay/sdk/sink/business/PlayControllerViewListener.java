/*
 * Reacts to player-type and decoder changes from the player view by reopening the current media at
 * its current position. Choosing video decoder 2 also passes that choice to the reopen call.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.view.PlayerTypeListener;

class PlayControllerViewListener implements PlayerTypeListener {
    final PlayController controller;

    PlayControllerViewListener(PlayController controller) {
        this.controller=controller;
    }

    @Override
    public void onChangePlayerType() {
        if (this.controller.playerView != null) {
            this.controller.playerView.reopenAt(this.controller.playerView.getCurrentPosition());
        }
    }

    @Override
    public void onChangeVideoSurfaceDecoderType() {
        if (this.controller.playerView != null) {
            this.controller.playerView.reopenAt(this.controller.playerView.getCurrentPosition());
        }
    }

    @Override
    public void onChangeVideoDecoderType(int videoDecoder) {
        if (this.controller.playInfo != null) {
            // The new decoder is stored on playInfo before the reopen, whatever value is chosen.
            this.controller.playInfo.videoDecoder = videoDecoder;
            // Only decoder 2 uses reopenWithChoice; any other value falls back to a plain reopen
            // at the same position.
            if (videoDecoder == 2) {
                this.controller.playerView.reopenWithChoice(this.controller.playerView.getCurrentPosition(), 2);
            } else {
                this.controller.playerView.reopenAt(this.controller.playerView.getCurrentPosition());
            }
        }
    }
}
