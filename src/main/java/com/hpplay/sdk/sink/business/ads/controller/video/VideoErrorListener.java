/*
 * On a player error, deletes the stored ad file for videoUrl, reports error 208003 and only then
 * clears startTime, returning false to the player.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VideoErrorListener implements ErrorListener {
    final VideoADController controller;

    VideoErrorListener(VideoADController videoadcontroller) {
        controller = videoadcontroller;
    }

    @Override
    public boolean onError(ILelinkPlayer lelinkplayer, int what, int extra) {
        SinkLog.w(controller.logTag, "onError, rm video");
        controller.session.getAdFileManager().deleteAD(controller.videoUrl);
        controller.notifyError("208003");
        controller.startTime = -1L;
        return false;
    }

}
