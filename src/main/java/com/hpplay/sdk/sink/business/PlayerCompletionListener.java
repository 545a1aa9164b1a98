/*
 * On playback completion, it records finish reason 3, stops the cast and posts WHAT_DELAY_FINISH
 * with a 3000 ms delay. As a result, the controller handler finishes the activity three seconds
 * after the cast stops.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnCompletionListener;

class PlayerCompletionListener implements OnCompletionListener {
    final PlayController controller;

    PlayerCompletionListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(ILelinkPlayer iMedia) {
        controller.finishReason = 3;
        controller.stopCast();
        controller.handler.sendEmptyMessageDelayed(PlayController.WHAT_DELAY_FINISH, 3000L);
    }
}
