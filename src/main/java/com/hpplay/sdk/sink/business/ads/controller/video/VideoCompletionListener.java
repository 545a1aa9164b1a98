/*
 * On playback completion, runs the controller's deferred download first when delayDownload is set,
 * then reports the end through notifyEnd.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;

class VideoCompletionListener implements CompletionListener {
    final VideoADController controller;

    VideoCompletionListener(VideoADController videoadcontroller) {
        controller = videoadcontroller;
    }

    @Override
    public void onCompletion(ILelinkPlayer lelinkplayer) {
        if (controller.delayDownload) {
            controller.scheduleDownload();
        }
        controller.notifyEnd();
    }

}
