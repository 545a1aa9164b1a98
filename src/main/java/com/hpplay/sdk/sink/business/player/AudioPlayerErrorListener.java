/*
 * Marks the wrapper as failed (playerState 4, session music state -1) and drops the load timeout.
 * It then reports the error in one of two ways, chosen by the wrapper's current castType.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkCodeMapper;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

/**
 * Cancels the load timeout so it cannot report a second error. castType 1 gets a fixed error code
 * and a toast; other types get a mapped sub-code.
 */
class AudioPlayerErrorListener implements ErrorListener {
    final AudioPlayerWrapper wrapper;
    AudioPlayerErrorListener(AudioPlayerWrapper audioPlayerWrapper){
        wrapper = audioPlayerWrapper;
    }

    @Override
    public boolean onError(ILelinkPlayer mp, int what, int extra) {
        SinkLog.i("AudioPlayerWrapper", "onError");
        wrapper.playerState = 4;
        TimeOutCheckUtil.getInstance().cancel(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);

        wrapper.session.musicPlayState = -1;
        if (wrapper.playInfo.castType == 1) {
            wrapper.handlePlayError("100103100");
            SinkToastUtil.showMessage(wrapper.context, Resource.getString("music_play_error"), 0);
        } else {
            // The player's what code is mapped to a sub-code, while extra is passed on unchanged.
            wrapper.handlePlayErrorWithCode(SinkCodeMapper.getSubCode(what), extra);
        }
        // Returns false whichever path was taken.
        return false;
    }
}
