/*
 * Runs once the player is prepared. It cancels loading-timeout messages 1 and 3. For URL casts
 * (castType 1), it reports success and requests cast control, and it updates the progress display
 * from the duration. It posts message 2 to start the ad flow for URL casts with mimeType 102, and
 * passes the size to CustomFactory.show4KVideoTips. Last, it lets the video fixer fit the render
 * view to the video size.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerPreparedListener implements OnPreparedListener {
    final PlayController controller;

    PlayerPreparedListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(ILelinkPlayer iMedia) {
        SinkLog.i(PlayController.TAG, "onPreparedListener onPrepared performance");
        int vw = iMedia.getVideoWidth();
        int vh = iMedia.getVideoHeight();
        controller.handler.removeMessages(1);
        controller.handler.removeMessages(3);
        if (controller.playInfo.castType == 1) {
            controller.reportVideoSuccess(vw, vh);
            // a URL cast starts once the content control allows it (startByCastControl)
            controller.requestCastControl(iMedia.getDuration());
        }
        controller.updateShowProgress(iMedia.getDuration());
        if (controller.playInfo.castType == 1 && controller.playInfo.mimeType == 102) {
            controller.handler.sendEmptyMessage(2);
        }
        CustomFactory.show4KVideoTips(controller.activity, vw, vh);
        // Without a video fixer the method ends here, after every other step has run.
        if (controller.videoFixer == null) {
            return;
        }
        controller.videoFixer.fix(controller.playerView.getRenderView(), vw, vh);
    }
}
