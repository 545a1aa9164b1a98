/*
 * Choreographer frame callback that asks ServerStateHelper for a main-thread stack dump when two
 * frames are more than 16 ms apart. It then re-posts itself so it checks every frame.
 */
package com.hpplay.sdk.sink.util;

import android.view.Choreographer;

class FrameJankChecker implements Choreographer.FrameCallback {
    final ServerStateHelper monitor;
    private long lastFrameTime;

    FrameJankChecker(ServerStateHelper m) {
        this.monitor = m;
        this.lastFrameTime = 0;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameTime == 0) {
            lastFrameTime = frameTimeNanos;
        } else {
            // The first call only records a baseline. Frames 40,000,000 ns apart give differenceMS
            // 40, which is above 16, so a dump is requested.
            long differenceMS = (frameTimeNanos - lastFrameTime) / 1000000;
            int skippedFrames = (int) (differenceMS / 16);
            if (differenceMS > 16) {
                monitor.dumpStackTrace("Choreographer");
            }
            lastFrameTime = frameTimeNanos;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
