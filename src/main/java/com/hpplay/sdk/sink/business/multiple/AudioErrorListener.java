/*
 * Handles a playback error reported to a MultipleAudioPlayer. It marks the player as failed,
 * cancels its audio load timeout, sets the shared session's audio state to -1 and passes an error
 * code to handleError.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class AudioErrorListener implements ErrorListener {
    final MultipleAudioPlayer player;

    AudioErrorListener(MultipleAudioPlayer mup) {
        player = mup;
    }

    @Override
    public boolean onError(ILelinkPlayer lelinkPlayer, int what, int extra) {
        SinkLog.i("MultipleAudioPlayer", "onError");
        // State 4 and session state -1 are set before handleError runs, so that code already sees
        // the failed state.
        player.playState = 4;
        player.timer.cancel(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
        player.session.audioState = -1;
        player.handleError("100102100");
        // Only cast type 1 gets a user-visible toast; other cast types fail without one.
        if (player.playInfo.castType == 1) {
            SinkToastUtil.showMessage(player.context, Resource.getString("music_play_error"), 0);
        }
        return false;
    }
}
