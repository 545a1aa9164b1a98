/*
 * Info listener that ignores every player info event, touches nothing on the controller and
 * returns false.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.InfoListener;

class MirrorInfoListener implements InfoListener {
    final MirrorView controller;

    MirrorInfoListener(MirrorView controller) {
        this.controller = controller;
    }

    @Override
    public boolean onInfo(ILelinkPlayer mediaPlayer, int ev, int arg1) {
        return false;
    }
}
