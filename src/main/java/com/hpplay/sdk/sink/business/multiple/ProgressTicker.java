/*
 * Repeating progress task for a MultipleAudioPlayer: each run pushes a tick, the duration and the
 * position to the music controller, then posts itself again one second later.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ProgressTicker implements Runnable {
    final MultipleAudioPlayer player;

    ProgressTicker(MultipleAudioPlayer mup) {
        player = mup;
    }

    @Override
    public void run() {
        if (player.player != null) {
            if (player.musicController != null) {
                // Exceptions from the controller or player are logged so one bad tick does not end
                // the repeating loop.
                try {
                    player.musicController.onTick();
                    player.musicController.setDuration(player.player.getDuration());
                    player.musicController.setPosition(player.player.getCurrentPosition());
                } catch (Exception e) {
                    SinkLog.w("MultipleAudioPlayer", e);
                }
            }
            // Rescheduling stops once the inner player is null or there is no handler, which ends
            // the loop.
            if (player.handler != null) {
                player.handler.postDelayed(this, 1000);
            }
        }
    }
}
