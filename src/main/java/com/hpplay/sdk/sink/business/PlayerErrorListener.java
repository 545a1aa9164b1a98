/*
 * Turns a player error into an on-screen error. Pending loading-timeout messages 1 and 3 are
 * cancelled first so they cannot raise a second error. Mirror casts (castType 2) then get a mirror
 * error built from the mapped what code and extra, and every other cast type gets a fixed play
 * error.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnErrorListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkCodeMapper;

class PlayerErrorListener implements OnErrorListener {
    final PlayController controller;

    PlayerErrorListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onError(ILelinkPlayer iMedia, int what, int extra) {
        SinkLog.i(PlayController.TAG, "onError");
        controller.handler.removeMessages(1);
        controller.handler.removeMessages(3);
        if (controller.playInfo.castType == 2) {
            controller.showMirrorError(SinkCodeMapper.getSubCode(what), extra);
        } else {
            controller.showPlayError("100103001");
        }
        return false;
    }
}
