/*
 * Countdown driver for streamed ads; it differs from VideoUpdate only in where the ad's length
 * comes from.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;

/**
 * A streamed ad counts down from the length the ad engine gave, since a stream may not report
 * its own; the player's length is used only when the engine gave none.
 */
public class NetVideoUpdate extends VideoUpdate {
    public NetVideoUpdate(Context context) {
    }

    @Override
    protected int getDuration() {
        // With adInfo.duration 15000 the countdown uses 15000 whatever the player reports; with 0
        // it falls back to the player's length.
        return adInfo.duration > 0 ? adInfo.duration : playerView.getDuration();
    }
}
