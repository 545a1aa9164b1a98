/*
 * Reacts to the end of an audio track played by a MultipleAudioPlayer. It writes finished-state
 * codes into the session and the player, cancels the audio timeout and lets any bound music
 * controller reset after 2000 ms. It then reports the stop, and for castType 1 with a controller
 * it arms a one-second wait using the player's own timeout task.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class AudioCompletionListener implements CompletionListener {

    final MultipleAudioPlayer audioPlayer;
    final OutParameters parameters;

    AudioCompletionListener(MultipleAudioPlayer player, OutParameters parameters) {
        audioPlayer = player;
        this.parameters = parameters;
    }

    @Override
    public void onCompletion(ILelinkPlayer mp) {
        SinkLog.i("MultipleAudioPlayer", "onCompletion");
        audioPlayer.session.audioState = 5;
        audioPlayer.playState = 3;
        // The audio timeout is cancelled here so it cannot fire after playback has already
        // completed.
        audioPlayer.timer.cancelTimeout(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
        if (audioPlayer.musicController != null) {
            //恢复一下对应的musicPlayController状态
            audioPlayer.musicController.finishDelayed(2000);
        }
        audioPlayer.sendStopCallback(true, false);
        // single audio cast: arm a timeout in case no further request arrives
        if (parameters.castType == 1 && audioPlayer.musicController != null) {
            audioPlayer.timer.startTimeout(TimeOutCheckUtil.WAIT_NEW_MUSIC_KEY, 1000L, audioPlayer.timeoutTask);
        }
    }
}
