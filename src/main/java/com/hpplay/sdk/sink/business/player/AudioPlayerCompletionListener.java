/*
 * When playback ends, it marks the session and wrapper as finished, stops the load timeout,
 * schedules the controller's hiding and refreshes the play state. A cast of type 1 with a
 * controller then arms a 1000 ms wait for new music, which runs the wrapper's timeoutTask. In
 * every other case the handling ends there.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

 /**
  * Hides the controller after 3000 ms. For castType 1 with a controller, waits 1000 ms for new
  * audio; TimeoutTask then finishes the controller if none arrived.
  */
 class AudioPlayerCompletionListener implements CompletionListener {
         final OutParameters parameters;
        final AudioPlayerWrapper wrapper;
        AudioPlayerCompletionListener(AudioPlayerWrapper playerWrapper, OutParameters param){
            wrapper = playerWrapper;
             parameters = param;
         }
        @Override
        public void onCompletion(ILelinkPlayer mp) {
            SinkLog.i("AudioPlayerWrapper", "onCompletion");
            wrapper.session.musicPlayState = 5;
            wrapper.playerState = 3;
            // The load has clearly succeeded, so its timeout is cancelled.
            TimeOutCheckUtil.getInstance().cancel(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
            if (wrapper.musicController != null) {
                wrapper.musicController.hideDelayed(3000);
            }
            wrapper.updatePlayState(true, false);
            // Uses the castType given at construction, not the wrapper's current play info.
            if (parameters.castType == 1 && wrapper.musicController != null) {
                TimeOutCheckUtil.getInstance().start(TimeOutCheckUtil.WAIT_NEW_MUSIC_KEY,
                        1000, wrapper.timeoutTask);
            }
        }
    }
