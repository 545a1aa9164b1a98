/*
 * Reacts to two TimeOutCheckUtil timers for the audio wrapper: the wait for new music ends the
 * music controller, and an audio load timeout is handled as a play error with a fixed code.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;

class TimeoutTask implements TimeOutListener {
    final AudioPlayerWrapper wrapper;
    TimeoutTask(AudioPlayerWrapper audioPlayerWrapper){
        wrapper = audioPlayerWrapper;
    }
    @Override
    public void onTimeOut(String key, int type) {
        if (TimeOutCheckUtil.WAIT_NEW_MUSIC_KEY.equals(key)) {
            // Only type 3 is acted on; other types for these keys are ignored. PreparedListener
            // cancels the load timer once the track is prepared.
            if (type == 3) {
                SinkLog.i("AudioPlayerWrapper", "onTimeOut " + "RESULT_TIMEOUT");
                wrapper.finishMusicController();
            }
        } else if (TimeOutCheckUtil.TIMEOUT_AUDIO_KEY.equals(key)) {
            if (type == 3) {
                SinkLog.w("AudioPlayerWrapper", "audio load timeout");
                wrapper.handlePlayError("100103101");
            }
        }
    }
}
