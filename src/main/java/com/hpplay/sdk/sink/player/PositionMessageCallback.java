/*
 * Runs on PhoenixPlayer's mHandler. Each message 1 reports the position through
 * sendCurrentPosition and posts the next message 1 after 1000 ms, so one posted message starts a
 * tick that renews itself.
 */
package com.hpplay.sdk.sink.player;

import android.os.Handler;
import android.os.Message;

/**
 * Reports the play position once a second while PhoenixPlayer plays. stop() removes the pending
 * tick, which ends the chain.
 */
class PositionMessageCallback implements Handler.Callback {
    private static final int WHAT_UPDATE_POSITION = 1;
    private static final int UPDATE_POSITION_INTERVAL = 1000;
    final PhoenixPlayer player;

    PositionMessageCallback(PhoenixPlayer player) {
        this.player = player;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_UPDATE_POSITION) {
            player.sendCurrentPosition();
            player.mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_POSITION, UPDATE_POSITION_INTERVAL);
        }
        // True is returned for every message, so other what values are consumed without any
        // action.
        return true;
    }
}
