/*
 * Routes playback commands to a per-media control chosen from the OutParameters given to
 * setPlayInfo. setPlayInfo must run first: until it installs a control, every delegating call
 * returns -1 (0 for getPlayerState) and does nothing else. All commands except stop pass straight
 * through to the chosen control, while stop tears down the UI session itself. getPlayInfo builds a
 * snapshot from the stored parameters only when the delegate reports a non-idle state.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.FormatUtils;

/**
 * Forwards player commands to the control matching the current media type.
 */
public class PlayerActiveControl implements IPlayerActiveControl {
    private final String TAG = "PlayerActiveControl";
    /**
     * Last parameters passed to setPlayInfo; updateMediaAssets edits its title in place.
     */
    private OutParameters mPlayInfo;
    /**
     * Delegate picked by setPlayInfo; stays null for a null argument or a mimeType the switch does
     * not match.
     */
    private IPlayerActiveControl mActiveControl;

    public PlayerActiveControl() {
        mPlayInfo = null;
        mActiveControl = null;
    }

    public void setPlayInfo(OutParameters mediaAssets) {
        SinkLog.i(TAG, "setPlayInfo out:" + System.identityHashCode(mediaAssets));
        mPlayInfo = mediaAssets;
        // Cleared first so that a null argument or an unmatched mimeType leaves no control from
        // the previous media.
        mActiveControl = null;
        if (mPlayInfo != null) {
            // Example: mimeType 102 with castType 1 yields VideoActiveControl, and any other
            // castType yields MirrorActiveControl; 101 splits the same way between
            // MusicActiveControl and AudioActiveControl.
            switch (mPlayInfo.mimeType) {
                case 103:
                    mActiveControl = new PhotoActiveControl();
                    break;
                case 101:
                    if (mPlayInfo.castType == 1) {
                        mActiveControl = new MusicActiveControl();
                    } else {
                        mActiveControl = new AudioActiveControl();
                    }
                    break;
                case 102:
                    if (mPlayInfo.castType == 1) {
                        mActiveControl = new VideoActiveControl();
                    } else {
                        mActiveControl = new MirrorActiveControl();
                    }
                    break;
            }
        }
        // Telemetry is flushed only when the new media carries a non-empty title.
        if (mediaAssets != null && !TextUtils.isEmpty(mediaAssets.mediaTitle)) {
            ServerTaskManager.getInstance().flushTelemetry();
        }
    }

    public void updateMediaAssets(OutParameters mediaAssets) {
        if (mPlayInfo == null || mediaAssets == null) {
            SinkLog.w(TAG, "updateMediaAssets ignore");
            return;
        }
        // Updates for another session are dropped, and TextUtils.equals counts two null IDs as
        // equal; only the title is copied across.
        if (!TextUtils.equals(mPlayInfo.sessionID, mediaAssets.sessionID)) {
            SinkLog.w(TAG, "updateMediaAssets ignore 2");
            return;
        }
        SinkLog.i(TAG, "updateMediaAssets " + mPlayInfo + "\nmediaAssets:" + mediaAssets);
        mPlayInfo.mediaTitle = mediaAssets.mediaTitle;
    }

    public PlayInfo getPlayInfo() {
        // 0 is the idle state
        if (getPlayerState() == 0) {
            SinkLog.w(TAG, "getPlayInfo STATE_IDLE");
            return null;
        }
        // Reached only when a control exists, and setPlayInfo installs one only for non-null
        // parameters, so mPlayInfo is non-null here.
        PlayInfo playInfo = CreateUtils.createPlayInfo(mPlayInfo);
        SinkLog.i(TAG, "getPlayInfo " + playInfo);
        return playInfo;
    }

    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate " + mActiveControl);
        // -1 signals that no control is installed; otherwise the delegate's own result is
        // returned.
        return mActiveControl == null ? -1 : mActiveControl.setRate(rate);
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.getRate();
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.start();
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.pause();
    }

    @Override
    public int seekTo(int pos) {
        SinkLog.i(TAG, "seekTo " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.seekTo(pos);
    }

    public int stop() {
        SinkLog.i(TAG, "stop " + mActiveControl);
        int result;
        if (mActiveControl == null) {
            result = -1;
        } else {
            // Stop is not delegated: an installed control only gates tearing down the UI session
            // with mode 1, and the call then reports 0.
            UiSession.getInstance().destroyWithMode(1);
            result = 0;
        }
        return result;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.updateVolume();
    }

    @Override
    public int getCurrentPosition() {
        int result;

        if (mActiveControl == null) {
            SinkLog.i(TAG, "getCurrentPosition ignore");
            result = -1;
        } else {
            result = mActiveControl.getCurrentPosition();
        }
        return result;
    }

    @Override
    public int getDuration() {
        int result;
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getDuration ignore");
            result = -1;
        } else {
            result = mActiveControl.getDuration();
        }
        return result;
    }

    @Override
    public int getPlayerState() {
        int state;

        if (mActiveControl == null) {
            SinkLog.i(TAG, "getPlayerState ignore");
            // With no control this reports 0, which getPlayInfo treats as idle.
            state = 0;
        } else {
            state = mActiveControl.getPlayerState();
            SinkLog.i(TAG, "getPlayerState state: " + FormatUtils.formatPlayerState(state));
        }
        return state;
    }
}
