/*
 * Retries starting the wrapper's current track by calling startMusicPlayer with false, where
 * MessageCallback's track switch passes true; does nothing when playInfo is null.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RetryStartTask implements Runnable {
    final AudioPlayerWrapper wrapper;
    RetryStartTask(AudioPlayerWrapper audioPlayerWrapper){
        wrapper = audioPlayerWrapper;
    }
    @Override
    public void run() {
        if (wrapper.playInfo == null) {
            SinkLog.i("AudioPlayerWrapper", "mRetryRunnable ignore, invlaid playInfo");
            return;
        }
        SinkLog.i("AudioPlayerWrapper", "mRetryRunnable retry");
        wrapper.startMusicPlayer(wrapper.playInfo, false);
    }
}
