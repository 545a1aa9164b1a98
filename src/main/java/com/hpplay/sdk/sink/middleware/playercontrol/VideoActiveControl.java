/*
 * Drives video playback through the PlayerView owned by the current UiSession's PlayController.
 * The view is not kept between calls: start, pause, seekTo and the three getters call
 * checkPlayerView first to refresh mPlayerView, and setRate and getRate look the view up locally.
 * A missing controller or view gives -1 for the commands and the rate, but 0 for position,
 * duration and state. stop, updateVolume and getPlayInfo do no work here.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class VideoActiveControl implements IPlayerActiveControl {
    private final String TAG = "VideoActiveControl";
    /**
     * Refreshed by checkPlayerView at the start of each call that reads it; null when there is no
     * controller or view.
     */
    private PlayerView mPlayerView;

    public VideoActiveControl() {
    }

    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float rate) {
        PlayController playController = UiSession.getInstance().getPlayController();
        SinkLog.i(TAG, "setRate " + rate + "   " + playController);
        int result = -1;
        if (playController == null) {
            return result;
        }
        PlayerView playerView = playController.getPlayerView();
        // Succeeds only when a view exists and setSpeed reports true; no view and a rejected speed
        // both give -1.
        if (playerView != null && playerView.setSpeed(rate)) {
            result = 0;
        } else {
            SinkLog.w(TAG, "setRate ignore, invalid playerView");
        }
        return result;

    }

    @Override
    public float getRate() {
        PlayController playController = UiSession.getInstance().getPlayController();
        SinkLog.i(TAG, "getRate    " + playController);
        if (playController == null) {
            return -1;
        }
        float playSpeed = -1;
        PlayerView playerView = playController.getPlayerView();
        if (playerView != null) {
            playSpeed = playerView.getSpeed();
        } else {
            SinkLog.w(TAG, "getRate ignore, invalid playerView");
        }
        return playSpeed;
    }

    @Override
    public int start() {
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        return mPlayerView != null && mPlayerView.start() ? 0 : -1;
    }

    @Override
    public int pause() {
        checkPlayerView();
        SinkLog.i(TAG, "pause " + mPlayerView);
        return mPlayerView != null && mPlayerView.pause() ? 0 : -1;
    }

    @Override
    public int seekTo(int pos) {
        checkPlayerView();
        SinkLog.i(TAG, "seekTo " + pos + " " + mPlayerView);
        int result;
        if (mPlayerView == null) {
            result = -1;
        } else {
            // A result of 0 means only that a view existed to receive the seek request.
            mPlayerView.seekTo(pos);
            result = 0;
        }
        return result;
    }

    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
        return 0;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume do thing, never should call here");
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        checkPlayerView();
        SinkLog.i(TAG, "getCurrentPosition " + mPlayerView);
        // A missing view reads as position 0 rather than -1, unlike the commands above.
        return mPlayerView == null ? 0 : mPlayerView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        checkPlayerView();
        SinkLog.i(TAG, "getDuration " + mPlayerView);
        return mPlayerView == null ? 0 : mPlayerView.getDuration();
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        SinkLog.i(TAG, "getPlayerState " + mPlayerView);
        // 0 without a view matches the idle value PlayerActiveControl reports when it has no
        // control.
        return mPlayerView == null ? 0 : mPlayerView.getCurrentState();
    }

    /**
     * Overwrites mPlayerView from the current session on every call, so a view that has been
     * replaced or removed since the last call is picked up.
     */
    private void checkPlayerView() {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController == null) {
            mPlayerView = null;
        } else {
            mPlayerView = playController.getPlayerView();
        }
    }

}
