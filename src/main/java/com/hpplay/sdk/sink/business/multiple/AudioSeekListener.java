/*
 * Receives seek-complete events for an audio player and only logs them, leaving player and
 * controller state as they are.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.SeekCompleteListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AudioSeekListener implements SeekCompleteListener {

    final MultipleAudioPlayer audioPlayer;

    AudioSeekListener(MultipleAudioPlayer player) {
        audioPlayer = player;
    }

    @Override
    public void onSeekComplete(ILelinkPlayer mp) {
        SinkLog.i("MultipleAudioPlayer", "onSeekComplete");
    }
}
