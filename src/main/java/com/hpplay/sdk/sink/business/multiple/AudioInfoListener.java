/*
 * Turns player info events into playback decisions for a MultipleAudioPlayer. Buffering start
 * marks the session audio state. Buffering end keeps the player paused while the music controller
 * reports an ongoing seek, and otherwise resumes playback. The controller's playback state
 * follows, with code 4 on the paused path and 3 on the resumed one.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.media.MediaPlayer;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.InfoListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AudioInfoListener implements InfoListener {

    final MultipleAudioPlayer audioPlayer;

    AudioInfoListener(MultipleAudioPlayer player) {
        audioPlayer = player;
    }

    @Override
    public boolean onInfo(ILelinkPlayer mp, int what, int extra) {
        SinkLog.i("MultipleAudioPlayer", "onInfo: what/extra: " + what + "/" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                audioPlayer.session.audioState = 4;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (audioPlayer.musicController != null && audioPlayer.musicController.isSeeking()) {
                    SinkLog.i("MultipleAudioPlayer", "mInfoListener pause player because isSeeking now");
                    audioPlayer.pause();
                    // The null check is repeated after pause(), so a controller that was cleared
                    // during that call is not touched.
                    if (audioPlayer.musicController != null) {
                        audioPlayer.musicController.updatePlaybackState(4);
                    }
                } else {
                    audioPlayer.startPlayback();
                    if (audioPlayer.musicController != null) {
                        audioPlayer.musicController.updatePlaybackState(3);
                    }
                }
                break;
            default:
                break;
        }
        // Returns true for every event code, handled or not.
        return true;
    }
}
