/*
 * Passes the current playInfo URL through the session's decrypt callback on whatever thread runs
 * this task. It then sends the result to the controller handler as a WHAT_URL_DECRYPT message, so
 * PlayControllerHandlerCallback applies it on the handler thread.
 */
package com.hpplay.sdk.sink.business;

import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class UrlDecryptTask implements Runnable {
    final PlayController controller;

    UrlDecryptTask(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        SinkLog.i(PlayController.TAG, "initVideoPlayer before decrypt url:" + controller.playInfo.url);
        String url = controller.session.playInfoCallback.onDecryptUrl(controller.playInfo.url);
        SinkLog.i(PlayController.TAG, "initVideoPlayer after decrypt url:" + url);

        Message msg = controller.handler.obtainMessage();
        msg.what = PlayController.WHAT_URL_DECRYPT;
        msg.obj = url;
        // Any earlier undelivered decrypt result is removed first, so only the newest URL reaches
        // the handler.
        controller.handler.removeMessages(PlayController.WHAT_URL_DECRYPT);
        controller.handler.sendMessage(msg);
    }
}
