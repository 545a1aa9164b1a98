/*
 * Runnable behind the repeating mirror heartbeat of a MirrorHeartReporter; it reads all report
 * data from the owner's package-private fields and reposts itself on the owner's handler, so it
 * keeps firing until the owner removes it.
 */
package com.hpplay.sdk.sink.cloud;

class HeartTask implements Runnable {
    final MirrorHeartReporter owner;

    HeartTask(MirrorHeartReporter owner) {
        this.owner = owner;
    }

    // Sends one heartbeat report and schedules the next one
    @Override
    public void run() {
        // Protocol 103 uses the Yim alive report and every other protocol the generic mirror alive
        // report; the owner's sequence is post-incremented so each report carries a new number.
        if (owner.outParameters.protocol == 103) {
            SinkDataReport.getInstance().reportYimMirrorAlive(owner.outParameters, owner.sinkInfo, owner.frameCount, owner.mirrorWidth, owner.mirrorHeight, owner.sequence++);
        } else {
            SinkDataReport.getInstance().reportMirrorAlive(owner.outParameters, owner.sinkInfo, owner.frameCount, owner.mirrorWidth, owner.mirrorHeight, owner.sequence++);
        }
        // Reads heartInterval at each tick, so a later scheduleReport changes the period from the
        // next repost on.
        owner.handler.postDelayed(this, owner.heartInterval);
    }
}
