/*
 * Self-rescheduling progress tick: each run shows the music controller, pushes the player's
 * duration and position into it, then posts the wrapper's positionUpdater again after 1000 ms.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PositionUpdateTask implements Runnable { // 更新进度
    final AudioPlayerWrapper wrapper;
    PositionUpdateTask(AudioPlayerWrapper audioPlayerWrapper){
        wrapper = audioPlayerWrapper;
    }
    @Override
    public void run() {
        // A null player ends the loop; a controller exception is only logged and does not stop
        // rescheduling.
        if (wrapper.player != null) {
            if (wrapper.musicController != null) {
                try {
                    wrapper.musicController.show();
                    wrapper.musicController.setDuration(wrapper.player.getDuration());
                    wrapper.musicController.setPosition(wrapper.player.getCurrentPosition());
                } catch (Exception e) {
                    SinkLog.w("AudioPlayerWrapper", e);
                }
            }
            // Reposts the wrapper's runnable, not this object directly, so clearing
            // positionUpdater or handler ends the loop.
            if (wrapper.handler != null && wrapper.positionUpdater != null) {
                wrapper.handler.postDelayed(wrapper.positionUpdater, 1000);
            }
        }
    }
}
