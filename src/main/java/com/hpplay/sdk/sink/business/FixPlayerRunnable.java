/*
 * Carries a fixer, a player and two integers into a task that checks the stream's codec. When the
 * stream is HEVC and the helper reports no HEVC support, it posts message 1 with a tip text to the
 * fixer's main handler.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

/**
 * Looks, off the main thread, whether the player plays an HEVC video that this device cannot
 * decode, and then has a tip shown on the main thread.
 */
class FixPlayerRunnable implements Runnable {
    final VideoFixer fixer;
    final LelinkPlayer player;
    final int encoderType;
    final int deviceType;

    FixPlayerRunnable(VideoFixer fixer, LelinkPlayer player, int encoderType, int deviceType) {
        this.fixer = fixer;
        this.player = player;
        this.encoderType = encoderType;
        this.deviceType = deviceType;
    }

    @Override
    public void run() {
        // The codec check runs inside run, so whichever thread runs this task pays for it.
        boolean hevc = fixer.isHevcStream(player);
        // encoderType and deviceType are only logged here, joined with an x.
        SinkLog.i("VideoFixer", "fixPlayer hevc: " + hevc + " size: " + encoderType + "x" + deviceType);
        if (hevc && !fixer.helper.isHevcSupported()) {
            // Message what 1 carries the localized text as obj; the main handler decides how to
            // show it.
            fixer.mainHandler.obtainMessage(1, Resource.getString("hevc_decode_unsupported")).sendToTarget();
        }
    }
}
