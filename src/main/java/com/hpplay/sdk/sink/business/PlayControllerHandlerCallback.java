/*
 * Dispatches the PlayController handler's messages on the handler thread. The message types are
 * tip refresh, staged loading-timeout feedback, ad start, a general loading timeout, deferred
 * init, delayed finish, and applying a decrypted URL. PlayerCompletionListener posts
 * WHAT_DELAY_FINISH and UrlDecryptTask posts WHAT_URL_DECRYPT. The player listeners remove codes 1
 * and 3 once the player reports progress or an error. Every message returns false.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class PlayControllerHandlerCallback implements Handler.Callback {
    final PlayController controller;

    PlayControllerHandlerCallback(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:  // 镜像定制提示UI
                if (controller.mirrorTipView != null) {
                    controller.mirrorTipView.refresh();
                }
                break;
            case 1:
                // arg1 selects the loading stage. Stages 1 and 2 replace the loading text, stage 3
                // ends in a play error, and any other arg1 is ignored.
                switch (message.arg1) {
                    case 1:
                        controller.showLoadingText(Resource.getString("timeout_loading_step_1"));
                        break;
                    case 2:
                        controller.showLoadingText(Resource.getString("timeout_loading_step_2"));
                        break;
                    case 3:
                        controller.showPlayError("100103002");
                        break;
                }
                break;
            case 2:
                // Without an activity or an ad controller, the ad step is skipped silently.
                if (controller.activity == null || controller.adController == null) {
                    break;
                }
                controller.adController.prepareAd(controller.activity, controller, controller.playInfo);
                // The video controller is linked to the ad controller only when playAd returns
                // true.
                if (controller.adController.playAd(controller.activity, controller, controller.playInfo)) {
                    if (controller.videoController != null) {
                        controller.videoController.setAdController(controller.adController);
                    }
                }
                break;
            case 3:
                SinkLog.w(PlayController.TAG, "loading timeout");
                // A missing playInfo is treated like a mirror cast here, so only URL casts
                // (castType 1) get the play error.
                if (controller.playInfo == null || controller.playInfo.castType != 1) {
                    controller.showMirrorError("100102005", -1);
                } else {
                    controller.showPlayError("100103002");
                }
                break;
            case 4:
                controller.init();
                break;
            case PlayController.WHAT_DELAY_FINISH:
                SinkLog.w(PlayController.TAG, "WHAT_DELAY_FINISH");
                controller.finishActivity();
                break;
            case PlayController.WHAT_URL_DECRYPT:
                String url = (String) message.obj;
                SinkLog.w(PlayController.TAG, "WHAT_URL_DECRYPT mPlayInfo:" + controller.playInfo);
                // The decrypted URL is applied only while the UI session state is 2, a play info
                // exists and the result is non-empty. Otherwise the message is dropped and the
                // player is not re-initialised.
                if (UiSession.getInstance().getState() == 2 && controller.playInfo != null && !TextUtils.isEmpty(url)) {
                    controller.playInfo.url = url;
                    controller.initVideoPlayer();
                }
                break;
        }
        return false;
    }
}
