/*
 * Handles each video size change. It cancels loading-timeout messages, increments
 * controller.statusCode, and notifies the ad controller and the public cast client. For mirror
 * casts (castType 2, mimeType 102), it marks the size ready, reports first success, decides on the
 * watermark logo and settles the MirrorFixer. For every cast it then refits the render view and
 * broadcasts the new size through ServerTaskManager as cast info type 103. It also calls
 * enterPictureInPicture when the activity is already in picture-in-picture mode.
 */
package com.hpplay.sdk.sink.business;

import android.os.Build;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class VideoSizeChangedListener implements OnVideoSizeChangedListener {
    final PlayController controller;

    VideoSizeChangedListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoSizeChanged(ILelinkPlayer iMedia, int vw, int vh) {
        controller.handler.removeMessages(1);
        controller.handler.removeMessages(3);
        // statusCode counts size changes, so the value 1 checked below identifies the first one.
        controller.statusCode++;
        SinkLog.i(PlayController.TAG, "onVideoSizeChangedListener onVideoSizeChanged performance " + vw + "/" + vh + "  " + controller.statusCode);
        if (controller.adController != null) {
            controller.adController.onVideoSizeChanged(vw, vh);
        }
        if (controller.publicCastClient != null) {
            controller.publicCastClient.onVideoSizeChanged(vw, vh);
        }
        if (controller.playInfo.castType == 2
                && controller.playInfo.mimeType == 102) {
            // A zero width or height skips the ready flag, the success report, the logo decision
            // and the fixer release for this call.
            if (vw > 0 && vh > 0) {
                controller.videoSizeReady = true;
                if (!controller.reportedSuccess) {
                    controller.reportVideoSuccess(vw, vh);
                }
                // Unless the watermark preference is fixed, landscape video (for example
                // 1920x1080, where width exceeds height) hides the logo. Portrait or square video
                // shows the logo unless an ad player is currently playing.
                if (!Preference.getInstance().isWaterLogoFixed()) {
                    if (vw > vh) {
                        controller.hideLogo();
                    } else {
                        if (controller.adController != null && controller.adController.getAdPlayer() != null && controller.adController.getAdPlayer().isPlaying()) {
                            controller.hideLogo();
                        } else if (controller.adController != null && controller.adController.getAdPlayer() != null && controller.adController.getAdPlayer().isPlaying()) {
                            controller.hideLogo();
                        } else {
                            controller.showLogo();
                        }
                    }
                }

                MirrorFixer mirrorFixer = controller.session.getMirrorFixer();
                if (mirrorFixer != null) {
                    // The fixer is released after a single check, whether or not the source
                    // matched. So only the first positive size seen while a fixer exists can
                    // persist the fixed device.
                    if (mirrorFixer.isFixed(controller.playInfo)) {
                        mirrorFixer.saveFixedDevice(controller.playInfo);
                    }
                    controller.session.releaseMirrorFixer();
                }
            }
            // This runs only on the first size change, even when that size is zero. It loads the
            // mirror-info setting and reposts hideLogoRunnable at once, replacing any earlier
            // pending run.
            if (controller.statusCode == 1) {
                controller.showMirrorInfo = controller.preference.isShowMirrorInfo();
                controller.handler.removeCallbacks(controller.hideLogoRunnable);
                controller.handler.post(controller.hideLogoRunnable);
            }

        }
        // The fixer is reset and refit on every size change, including ones with zero dimensions.
        if (controller.videoFixer != null) {
            controller.videoFixer.reset();
            controller.videoFixer.fix(controller.playerView.getRenderView(), vw, vh);
        }
        CastInfo castInfo = CreateUtils.createCastInfo(controller.playInfo, 103);
        castInfo.sizeInfo = new CastInfo.SizeInfo();
        castInfo.sizeInfo.width = vw;
        castInfo.sizeInfo.height = vh;
        SinkLog.i(PlayController.TAG, "notifySizeChanged " + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height);
        ServerTaskManager.getInstance().onCast(0, castInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && controller.activity.isInPictureInPictureMode()) {
            UiSession.getInstance().enterPictureInPicture();
        }
    }
}
