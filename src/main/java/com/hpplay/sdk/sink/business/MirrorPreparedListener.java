/*
 * Prepared listener that only logs a performance marker when the mirror player is ready. It keeps
 * the view but changes none of its state.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorPreparedListener implements OnPreparedListener {
    final MirrorView controller;

    MirrorPreparedListener(MirrorView controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(ILelinkPlayer mp) {
        SinkLog.i("PopMirrorController", "onPreparedListener onPrepared performance");
    }
}
