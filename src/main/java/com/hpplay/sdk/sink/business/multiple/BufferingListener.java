/*
 * Records each buffering percentage on the MultiplePlayerView as its latest value, then forwards
 * the same event to the view's own buffering listener when one is set.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.BufferingUpdateListener;
import com.hpplay.sdk.sink.player.ILelinkPlayer;

class BufferingListener implements BufferingUpdateListener {

    final MultiplePlayerView view;

    BufferingListener(MultiplePlayerView view) {
        this.view = view;
    }

    @Override
    public void onBufferingUpdate(ILelinkPlayer mp, int percent) {
        view.mBufferPercentage = percent;
        if (view.mBufferingListener != null) {
            view.mBufferingListener.onBufferingUpdate(mp, percent);
        }
    }
}
