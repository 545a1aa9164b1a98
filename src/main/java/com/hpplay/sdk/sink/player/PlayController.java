package com.hpplay.sdk.sink.player;

import android.media.AudioManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Audio-focus listener of LelinkPlayer: playback pauses when another app takes the focus for
 * good or for a while, and resumes when a transient loss ends. Audio that plays along with a
 * video cast of the same source ignores focus changes.
 */
class PlayController implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "LelinkPlayer";
    final LelinkPlayer player;
    private boolean pausedByFocus;

    PlayController(LelinkPlayer player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        SinkLog.i(TAG, "onAudioFocusChange " + focusChange);
        if (player.ignoreAudioFocus()) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player.isPlaying()) {
                    player.pause();
                    pausedByFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocus) {
                    pausedByFocus = false;
                    player.start();
                }
                break;
        }
    }
}
