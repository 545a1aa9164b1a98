/*
 * Retry task that restarts music playback with the player's current play info, and skips the
 * restart when that info is null.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RetryRunnable implements Runnable {
    final MultipleAudioPlayer player;

    RetryRunnable(MultipleAudioPlayer mup) {
        player = mup;
    }

    @Override
    public void run() {
        if (player.playInfo == null) {
            SinkLog.i("MultipleAudioPlayer", "mRetryRunnable ignore, invlaid playInfo");
            return;
        }
        SinkLog.i("MultipleAudioPlayer", "mRetryRunnable retry");
        // The false argument is passed to startMusicPlayer on every retry.
        player.startMusicPlayer(player.playInfo, false);
    }
}
