/*
 * Polls mirroring statistics once a second and reposts itself on the controller handler after each
 * full pass. Each pass reads fps from the MirrorPlayer and passes it to the session fps listener,
 * the report tracker and, when enabled, the mirror tip view. It then reads delays in one of two
 * ways, chosen by DeviceFeature.getUpgradeValue: either the network delay on every pass with a lag
 * callback, or both delays on every fifth pass into MirrorDelayCalculator. pollCount, netDelay,
 * decodeDelay and videoInfo live on PlayController.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorStatsPoller implements Runnable {
    final PlayController controller;

    MirrorStatsPoller(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Returning here skips the repost at the end and so ends the loop; polling resumes only if
        // the runnable is posted again.
        if (controller.playerView == null || controller.playerView.getRawMediaPlayer() == null) {
            return;
        }
        if (!(controller.playerView.getRawMediaPlayer() instanceof MirrorPlayer)) {
            return;
        }
        // pollCount rises only on passes that reach a MirrorPlayer, so the fifth-pass sampling
        // below counts only those passes.
        controller.pollCount++;
        MirrorPlayer player = (MirrorPlayer) controller.playerView.getRawMediaPlayer();
        long[] fpsData = player.getFps();
        if (controller.session.fpsListener != null) {
            controller.session.fpsListener.onFpsData(fpsData);
        }
        // The tracker and the tip view get values only when at least three entries exist. The
        // listener above receives the raw array, even when it is null or short.
        if (fpsData != null && fpsData.length >= 3) {
            if (controller.reportTracker != null) {
                controller.reportTracker.addFps(fpsData[0], fpsData[1], fpsData[2]);
            }
            if (controller.showMirrorInfo && controller.mirrorTipView != null) {
                controller.mirrorTipView.updateFps(fpsData);
            }
        }
        if (controller.videoInfo == null) {
            controller.videoInfo = new MirrorDelayCalculator();
        }

        // In this mode the network delay is read on every pass and saved only when it is between 1
        // and 60000 inclusive. The lag callback still receives the value when it is 0 or out of
        // range.
        if (DeviceFeature.getUpgradeValue() != 0) {
            controller.netDelay = player.getDelay(0);
            if (controller.netDelay > 0) {
                if (controller.netDelay > 60 * 1000) {
                    SinkLog.w(PlayController.TAG, "invalid net delay " + controller.netDelay);
                } else {
                    controller.preference.saveNetDelay(controller.netDelay);
                }
            }

            ICastLagCallback callback = Session.getInstance().castLagCallback;
            if (callback != null) {
                ICastLagCallback.CastLag lag = new ICastLagCallback.CastLag();
                lag.delay = controller.netDelay;
                callback.onLag(lag);
            }
        } else {
            // sample delays every fifth poll
            if (controller.pollCount % 5 == 0) {
                controller.netDelay = player.getDelay(0);
                controller.decodeDelay = player.getDelay(1);
                controller.videoInfo.addSample(controller.netDelay, controller.decodeDelay);
                if (controller.netDelay > 0) {
                    if (controller.netDelay > 60 * 1000) {
                        SinkLog.w(PlayController.TAG, "invalid net delay " + controller.netDelay);
                    } else {
                        controller.preference.saveNetDelay(controller.netDelay);
                    }
                }
            }
        }

        // Reposting after 1000 ms keeps the loop running; removing this runnable's callbacks from
        // the handler stops it.
        controller.handler.postDelayed(this, 1000);
    }
}
