/*
 * Countdown driver for ad files played from local storage; only the choice of length differs from
 * VideoUpdate.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;

/**
 * A cached ad file counts down from the length the player reads from the file.
 */
public class LocalVideoUpdate extends VideoUpdate {
    public LocalVideoUpdate(Context context) {
    }

    @Override
    protected int getDuration() {
        return playerView.getDuration();
    }
}
