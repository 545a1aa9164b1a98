/*
 * Resolves the current mirroring player view through the UI session's play controller on every
 * call. Only start, pause and state reach the view. The other operations return fixed results, -1
 * for rate, seek, position and duration and 0 for stop and volume update.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorActiveControl implements IPlayerActiveControl {
    private final String TAG = "MirrorActiveControl";
    /**
     * Re-resolved before each use, so it follows whichever play controller is current.
     */
    private PlayerView mPlayerView;

    public PlayInfo getPlayInfo() {
        return null;
    }

    @Override
    public int setRate(float a){
        return -1;
    }

    @Override
    public float getRate(){
        return -1.0f;
    }

    @Override
    public int start() {
        checkPlayerView();
        SinkLog.i(TAG, "start " + mPlayerView);
        if (mPlayerView != null) {
            // The view's boolean result maps to 0 for success and -1 for failure; no view also
            // gives -1.
            return mPlayerView.start() ? 0 : -1;
        }
        return -1;
    }

    @Override
    public int pause() {
        checkPlayerView();
        SinkLog.i(TAG, "pause " + mPlayerView);
        if (mPlayerView != null) {
            return mPlayerView.pause() ? 0 : -1;
        }
        return -1;
    }

    @Override
    public int seekTo(int ms) {
        return -1;
    }

    public int stop() {
        return 0;
    }

    @Override
    public int updateVolume() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return -1;
    }

    @Override
    public int getDuration() {
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPlayerView();
        // 0 when there is no view; otherwise the view's own current state value.
        return mPlayerView == null ? 0 : mPlayerView.getCurrentState();
    }

    private void checkPlayerView() {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController == null) {
            mPlayerView = null;
        } else {
            mPlayerView = playController.getPlayerView();
        }
    }
}
