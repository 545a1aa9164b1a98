/*
 * Reports fixed results for audio without performing any playback action: rate, start, pause,
 * seek, position and duration report -1, while stop and volume update report 0. Only the player
 * state is live, taken from the session when an audio player currently exists.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class AudioActiveControl implements IPlayerActiveControl {
    private final String TAG = "AudioActiveControl";
    /**
     * Refreshed from the session on each state query; it is only tested for null, never called.
     */
    private AudioPlayerWrapper mAudioPlayer = null;

    /**
     * Always null; nothing here builds play info.
     */
    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float a){
        SinkLog.i(TAG, "setRate do nothing");
        return -1;
    }

    @Override
    public float getRate(){
        SinkLog.i(TAG, "getRate");
        return -1.0f;
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start");
        return -1;
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause");
        return -1;
    }

    @Override
    public int seekTo(int ms) {
        SinkLog.i(TAG, "seekTo " + ms);
        return -1;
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
        SinkLog.i(TAG, "getCurrentPosition");
        return -1;
    }

    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration");
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPlayer();
        SinkLog.i(TAG, "getPlayerState");
        // With no audio player the state is 0; otherwise it is the session's music play state,
        // which this class does not set.
        return mAudioPlayer == null ? 0 : Session.getInstance().musicPlayState;
    }

    private void checkPlayer() {
        mAudioPlayer = Session.getInstance().getAudioPlayer();
    }
}
