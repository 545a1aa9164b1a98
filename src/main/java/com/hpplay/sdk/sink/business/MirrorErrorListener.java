/*
 * Forwards player errors to the mirror view with the error mapped to a sub-code, but only when the
 * cast type is 2. Whatever the cast type, it returns false.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.ErrorListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkCodeMapper;

class MirrorErrorListener implements ErrorListener {
    final MirrorView controller;

    MirrorErrorListener(MirrorView controller) {
        this.controller = controller;
    }

    @Override
    public boolean onError(ILelinkPlayer mediaPlayer, int what, int extra) {
        SinkLog.i("PopMirrorController", "onError");
        if (controller.playInfo.castType == 2) {
            // extra is passed as the fail flag. handleVideoFailure sets the error finish reason
            // only when this value is not 1.
            controller.handleVideoFailure(SinkCodeMapper.getSubCode(what), extra);
        }
        return false;
    }
}
