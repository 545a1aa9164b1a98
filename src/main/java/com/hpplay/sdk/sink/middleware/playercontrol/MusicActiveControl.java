/*
 * Drives the current music controller and reads from the session's audio player. Each live call
 * first refreshes both references, the controller from the UI session's play controller and the
 * player from the session. Start and pause need the controller, position and duration need the
 * player, and seek needs both to report success. Rate, stop and volume return fixed results.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MusicActiveControl implements IPlayerActiveControl {
    private final String TAG = "MusicActiveControl";
    private MusicPlayController mMusicController = null;
    private AudioPlayerWrapper mAudioPlayer = null;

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
        checkPlayer();
        int ret = -1;
        // A missing controller yields -1; the controller's start has no result of its own, so a
        // present controller always yields 0.
        if (mMusicController == null) {
            SinkLog.i(TAG, "start invalid MusicController");
        } else {
            mMusicController.start();
            ret = 0;
        }
        return ret;
    }

    @Override
    public int pause() {
        checkPlayer();
        int ret = -1;
        if (mMusicController == null) {
            SinkLog.i(TAG, "pause invalid MusicController");
        } else {
            mMusicController.pause();
            ret = 0;
        }
        return ret;
    }

    @Override
    public int seekTo(int ms) {
        int ret = -1;
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "seekTo invalid MusicController");
        } else {
            // The player seeks first, then the controller is told of the new position; if the
            // player exists but the controller does not, the seek still happens yet -1 is
            // returned.
            mAudioPlayer.seekTo(ms);
            if (mMusicController != null) {
                mMusicController.preSeek(ms);
                ret = 0;
            }
        }
        return ret;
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
        int ret = -1;
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getCurrentPosition invalid mAudioPlayer");
        } else {
            // -1 means no audio player; otherwise the player's value is returned unchanged.
            ret = mAudioPlayer.getCurrentPosition();
        }
        return ret;
    }

    @Override
    public int getDuration() {
        int ret = -1;
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getDuration invalid mAudioPlayer");
        } else {
            ret = mAudioPlayer.getDuration();
        }
        return ret;
    }

    @Override
    public int getPlayerState() {
        int ret = 0;
        checkPlayer();
        if (mAudioPlayer == null) {
            SinkLog.i(TAG, "getPlayerState invalid mAudioPlayer");
        } else {
            // The state comes from the session, not the player; the player is only checked to
            // exist, with 0 when it does not.
            ret = Session.getInstance().musicPlayState;
        }
        return ret;
    }

    private void checkPlayer() {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController == null) {
            mMusicController = null;
        } else {
            mMusicController = playController.getMusicController();
        }
        mAudioPlayer = Session.getInstance().getAudioPlayer();
    }
}
