/*
 * Relays info callbacks from an ILelinkPlayer to an AudioPlayerWrapper, and writes straight into
 * that wrapper's session and music controller. Info 702 resumes playback and sets controller state
 * 3, unless the controller reports a seek in progress; in that case the player is paused and state
 * 4 is set. Codes other than 701 and 702 are only logged, and every call returns true.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AudioPlayerInfoListener implements InfoListener {
    final AudioPlayerWrapper audioPlayer;

    AudioPlayerInfoListener(AudioPlayerWrapper audioPlayerWrapper) {
        this.audioPlayer = audioPlayerWrapper;
    }

    @Override
    public boolean onInfo(ILelinkPlayer player, int what, int extra) {
        SinkLog.i("AudioPlayerWrapper", "onInfo: what/extra: " + what + "/" + extra);
        // Info code 701 marks the start of buffering; the session's play state is set to 4 while
        // data is loading.
        if (what == 701) {
            this.audioPlayer.session.musicPlayState = 4;
        } else if (what == 702) {
            // A null controller counts as not seeking, so playback resumes without any state
            // update.
            if (this.audioPlayer.musicController == null || !this.audioPlayer.musicController.isSeeking()) {
                this.audioPlayer.start();
                if (this.audioPlayer.musicController != null) {
                    this.audioPlayer.musicController.setPlayState(3);
                }
            } else {
                SinkLog.i("AudioPlayerWrapper", "mInfoListener pause player because isSeeking now");
                this.audioPlayer.pause();
                if (this.audioPlayer.musicController != null) {
                    this.audioPlayer.musicController.setPlayState(4);
                }
            }
        }
        return true;
    }
}
