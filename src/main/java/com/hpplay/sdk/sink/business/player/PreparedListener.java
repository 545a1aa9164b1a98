/*
 * Handles the audio player's prepare event: marks the wrapper prepared, cancels the audio load
 * timeout so TimeoutTask no longer fires for it, sets the session's music state, then reports the
 * duration and afterwards the prepared event to the control client.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

 class PreparedListener implements OnPreparedListener {
     final AudioPlayerWrapper wrapper;
     PreparedListener(AudioPlayerWrapper audioPlayerWrapper){
         wrapper = audioPlayerWrapper;
     }
    @Override
    public void onPrepared(ILelinkPlayer mp) {
        SinkLog.i("AudioPlayerWrapper", "onPrepared");
        wrapper.prepared = true;
        TimeOutCheckUtil.getInstance().cancel(TimeOutCheckUtil.TIMEOUT_AUDIO_KEY);
        wrapper.session.musicPlayState = 2;
        wrapper.markReportSuccess();

        // Only castType 2 is started here, through cast control; other cast types are not started
        // by this listener.
        if (wrapper.playInfo.castType == 2) {
            SinkLog.i("AudioPlayerWrapper", "onPrepared by mirror");
            wrapper.startByCastControl();
        }

        Session.getInstance().getControlClient().reportDuration(wrapper.playInfo, mp.getDuration());
        Session.getInstance().getControlClient().reportPrepared(wrapper.playInfo);
    }
}
