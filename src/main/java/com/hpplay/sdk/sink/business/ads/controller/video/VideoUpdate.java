/*
 * Base of the video ad countdown. It reposts itself on the main thread every second, computes the
 * time left from the ad's length and the player position, and pushes both to the attached
 * VideoADController. attach must come before start. start, pause, resume and release only add or
 * remove the pending post, and subclasses choose where the length comes from.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.business.player.PlayerView;

/**
 * Drives a video ad's countdown once a second from the playing position until it reaches zero.
 */
public abstract class VideoUpdate implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoADController controller;
    protected PlayerView playerView;
    protected ADInfo adInfo;

    public void attach(VideoADController controller) {
        this.controller = controller;
    }

    public void start(PlayerView playerView, ADInfo adInfo) {
        this.playerView = playerView;
        this.adInfo = adInfo;
        // Removing first keeps a second start from running two tick chains at once.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void pause(PlayerView playerView, ADInfo adInfo) {
        // This only stops the ticks; the position is read afresh on resume, so no state needs
        // keeping.
        handler.removeCallbacks(this);
    }

    public void resume(PlayerView playerView, ADInfo adInfo) {
        start(playerView, adInfo);
    }

    public void release() {
        handler.removeCallbacks(this);
        controller = null;
        playerView = null;
    }

    /**
     * Length of the ad in milliseconds.
     */
    protected abstract int getDuration();

    @Override
    public void run() {
        // After release both are null, so a post already queued ends here.
        if (controller == null || playerView == null) {
            return;
        }
        int duration = getDuration();
        // A length of 15000 and a position of 12300 give 2700; a position past the end is clamped
        // to 0.
        int countdown = Math.max(duration - playerView.getCurrentPosition(), 0);
        controller.updateCountdown(duration, countdown);
        // Ticking stops once the countdown reaches 0, after a last update that shows 0.
        if (countdown > 0) {
            handler.postDelayed(this, 1000);
        }
    }
}
