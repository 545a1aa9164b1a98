/*
 * Ends the mirror session when playback completes. It marks the reason as completed before calling
 * stopCast, so stopCast sends complete rather than stop.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.CompletionListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;

class MirrorCompletionListener implements CompletionListener {
    final MirrorView controller;

    MirrorCompletionListener(MirrorView controller) {
        this.controller = controller;
    }

    // 播放完毕的回调
    @Override
    public void onCompletion(ILelinkPlayer mp) {
        controller.finishReason = MirrorView.FINISH_COMPLETED;
        controller.stopCast();
    }
}
