/*
 * Computes the seek step length for a held seek from the media duration and the timing fields
 * inherited from PlayerController, returning 0 when no step applies.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.player.PlayerController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SeekStepCalculator extends PlayerController {
    private final String tag = "MI_SeekCalculator";

    public SeekStepCalculator() {
    }

    @Override
    public int getSeekStep() {
        int stepLen = 0;
        long curTime = System.currentTimeMillis();
        if (curTime - startTime < 0) {
            SinkLog.w(tag, "getSeekStep never should be here");
        } else if (lastStepTime < 0) {
            lastStepTime = curTime;
            // On the first call the step is duration/180, clamped to 1000..10000; for a duration
            // of 600000 this gives 3333.
            stepLen = (int) (mediaDuration / 180f);
            stepLen = Math.min(10000, stepLen);
            stepLen = Math.max(1000, stepLen);
        } else if (curTime - startTime >= 512) {
            // Later calls within 512 ms of startTime return 0; after that the step is
            // duration/120, with no clamp.
            stepLen = mediaDuration / 120;
        }
        return stepLen;
    }
}
