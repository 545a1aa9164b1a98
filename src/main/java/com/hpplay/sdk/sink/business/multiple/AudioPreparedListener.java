/*
 * Reacts to the audio player finishing preparation by marking it prepared, stopping the load
 * timeout, publishing audio state 2 to the session, reporting success and starting playback.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class AudioPreparedListener implements OnPreparedListener {
    final MultipleAudioPlayer player;

    AudioPreparedListener(MultipleAudioPlayer mup) {
        player = mup;
    }

    @Override
    public void onPrepared(ILelinkPlayer lelinkPlayer) {
        SinkLog.i("MultipleAudioPlayer", "onPrepared");
        player.prepared = true;
        // Cancelling before startCastPlayback stops the load timeout from later firing handleError
        // on a player that did prepare.
        player.timer.cancel(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
        player.session.audioState = 2;
        player.reportSuccessful();
        player.startCastPlayback();
    }
}
