/*
 * Relays ad lifecycle events from an ad processor to a PlayController. Only type 1000 is acted on;
 * onADEnd also lets -1 through. When a back ad starts over a playing item with castType 1 and
 * mimeType 102, playback is paused, and the pause is recorded on the processor so onADEnd resumes
 * only what was paused here. When a video patch ad ends, the player is either set up in place or
 * the activity is finished. When a back ad ends, the activity is either finished or focus and
 * playback return to the player, depending on the dismiss reason.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.ads.bridge.ADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.BackADProcess;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayControllerAdCallback implements ADCallback {
    final PlayController controller;

    PlayControllerAdCallback(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onADLoad(ProcessDataReport processor, int adType) {

    }

    @Override
    public void onADStart(ProcessDataReport processor, int adType) {
        // Ad types other than 1000 are logged and dropped without touching the player.
        if (adType != 1000) {
            SinkLog.i("PlayController", "onADStart sub ad callback,ignore");
            return;
        }
        if (processor instanceof BackADProcess) {
            BackADProcess backAD = (BackADProcess) processor;
            // The paused flag is set in both branches, so it always reflects this start rather
            // than a previous ad.
            if (controller.playInfo.castType == 1 && controller.playInfo.mimeType == 102 && controller.playerView != null
                    && controller.playerView.isPlaying()) {
                backAD.setPaused(true);
                controller.playerView.pause();
            } else {
                backAD.setPaused(false);
            }
        }
    }

    @Override
    public void onADEnd(ProcessDataReport processor, int adType) {
        SinkLog.i("PlayController", "onADEnd");
        // Unlike onADStart, -1 is accepted here so a video patch processor can still end the flow;
        // the back-ad branch drops -1 again below.
        if (adType != 1000 && adType != -1) {
            SinkLog.i("PlayController", "onADEnd sub ad callback,ignore");
            return;
        }
        //视频贴片广告
        if (processor instanceof ProcessVideoPatchAD) {
            // Once the controller is released, nothing on it is called again.
            if (controller.released) {
                SinkLog.i("PlayController", "onADEnd ignore, activity already released");
                return;
            }
            Session.getInstance().getAdBridge().releaseElectronicAD();
            // With handleInside the player, logo and menu are set up in that order after the ad;
            // otherwise adEnded is flagged before finishing so the finish can tell the ad
            // completed.
            if (controller.playInfo.handleInside) {
                controller.startPlayerInit();
                controller.initLogoView();
                controller.initMenuView();
            } else {
                controller.adEnded = true;
                controller.finishActivity();
            }
        }
        //返回广告区
        else if (processor instanceof BackADProcess) {
            if (adType == -1) {
                SinkLog.i("PlayController", "onADEnd none back ad callback ignore");
                return;
            }
            BackADProcess backAd = (BackADProcess) processor;
            int dismissStatus = backAd.getDismissReason();
            // Dismiss reason 1 is stored as finishReason 1 before finishing; any other reason
            // keeps playback.
            if (dismissStatus == 1) {
                controller.finishReason = 1;
                controller.finishActivity();
            } else {
                if (controller.playInfo.castType == 1 && controller.playInfo.mimeType == 102 && controller.playerView != null) {
                    controller.playerView.requestFocus();
                    // Playback is restarted only if onADStart paused it, so content the user had
                    // paused stays paused.
                    if (backAd.isPaused()) {
                        controller.playerView.start();
                    }
                } else {
                    SinkLog.i("PlayController", "dismiss status:" + dismissStatus + " do nothing");
                }
            }
        } else {
            SinkLog.i("PlayController", "onADEnd other processor " + processor.getClass().getSimpleName());
        }
    }
}
