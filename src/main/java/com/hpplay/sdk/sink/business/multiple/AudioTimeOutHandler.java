/*
 * Receives timer expirations for a MultipleAudioPlayer and sends each to its action by key. An
 * expired new-music wait closes the music controller, and an expired audio load becomes the same
 * error code the error listener reports.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;

class AudioTimeOutHandler implements TimeOutListener {
    final MultipleAudioPlayer player;

    AudioTimeOutHandler(MultipleAudioPlayer mup) {
        player = mup;
    }

    @Override
    public void onTimeOut(String key, int type) {
        if (TimeOutCheckUtil.WAIT_NEW_MUSIC_KEY.equals(key)) {
            // Only result type 3 is acted on; for either key, any other type is dropped.
            if (type == 3) {
                SinkLog.i("MultipleAudioPlayer", "onTimeOut RESULT_TIMEOUT");
                player.finishMusicController();
            }
        } else if (TimeOutCheckUtil.TIMEOUT_AUDIO_KEY.equals(key)) {
            if (type == 3) {
                SinkLog.w("MultipleAudioPlayer", "audio load timeout");
                player.handleError("100102100");
            }
        }
    }
}
