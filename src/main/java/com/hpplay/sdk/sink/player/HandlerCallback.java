/*
 * Every message on its Handler goes to MirrorPlayer.processMessage, and returning true keeps the
 * Handler's own handleMessage from running for it.
 */
package com.hpplay.sdk.sink.player;

import android.os.Handler;
import android.os.Message;

/**
 * Hands native events, posted to the main looper, back to the mirror player.
 */
class HandlerCallback implements Handler.Callback {
    final MirrorPlayer player;

    HandlerCallback(MirrorPlayer player) {
        this.player = player;
    }

    @Override
    public boolean handleMessage(Message msg) {
        player.processMessage(msg);
        return true;
    }
}
