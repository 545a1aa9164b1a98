/*
 * Runnable that asks the session's ad file manager to download the controller's ad video, passing
 * an input bean built from effectiveBean and 0; the controller's fields are read when it runs, not
 * when built.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class DownloadVideoTask implements Runnable {
    final VideoADController controller;

    DownloadVideoTask(VideoADController videoadcontroller) {
        controller = videoadcontroller;
    }

    @Override
    public void run() {
        SinkLog.i(controller.logTag, "downloadVideo, start download video");
        controller.session.getAdFileManager().downloadAdVideo(CreateUtils.createAdInputBean(controller.effectiveBean), 0);
    }

}
