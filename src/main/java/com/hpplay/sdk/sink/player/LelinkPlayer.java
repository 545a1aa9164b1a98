/*
 * Wraps a PhoenixPlayer delegate and forwards the player calls to it, adding audio-focus handling
 * around start and stop. The constructor builds the delegate from the context and play info,
 * caches the delegate's player type, and looks up the system AudioManager. setDataSource records
 * the play info that start, stop and ignoreAudioFocus read later, so it has to run before start. A
 * PlayController built with this instance acts as the focus listener.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

public class LelinkPlayer implements ILelinkPlayer {
    private static final String TAG = "LelinkPlayer";
    private int mPlayerType;
    /**
     * Set only by setDataSource, not by the constructor, so it stays null until a data source is
     * given.
     */
    private OutParameters mPlayInfo;
    private AudioManager mAudioManager;
    /**
     * The same listener object is passed to both requestAudioFocus and abandonAudioFocus, which
     * lets AudioManager match each abandon to the earlier request.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new PlayController(this);
    ILelinkPlayer mLelinkPlayer;
    private Context mContext;

    public LelinkPlayer(Context c, OutParameters playInfo) {
        SinkLog.i(TAG, "LelinkPlayer");
        mContext = c;
        mLelinkPlayer = new PhoenixPlayer(c, playInfo);
        // The cast holds because the line above just stored a PhoenixPlayer; getMediaPlayer relies
        // on the same fact.
        mPlayerType = ((PhoenixPlayer) mLelinkPlayer).getPlayerType();
        // Taken from the application context, so the service lookup does not depend on the context
        // that was passed in.
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public Object getMediaPlayer() {
        return ((PhoenixPlayer) mLelinkPlayer).getMediaPlayer();
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface surface: " + surface);
        mLelinkPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        SinkLog.i(TAG, "setDisplay holder: " + surfaceHolder);
        mLelinkPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setDataSource(OutParameters playInfo) {
        // Logs the identity hash rather than the object, so the same play info can be followed
        // through the logs of both players.
        SinkLog.i(TAG, "setDataSource playInfo out: " + System.identityHashCode(playInfo));
        // The delegate gets the source first, and only then is the local copy updated for the
        // focus checks.
        mLelinkPlayer.setDataSource(playInfo);
        mPlayInfo = playInfo;
    }

    @Override
    public void prepareAsync() {
        SinkLog.i(TAG, "prepareAsync");
        mLelinkPlayer.prepareAsync();
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start");
        // Playback starts on the delegate before focus is requested, and the result is always true
        // whatever focus outcome follows.
        mLelinkPlayer.start();
        // A device-level flag turns off all focus handling in both start and stop.
        if (!DeviceFeature.isAudioFocusSkipped()) {
            // Requires setDataSource to have run, because mPlayInfo is read here without a null
            // check. Focus is requested unless castType is 2 and mimeType is 102 together; for
            // example castType 2 with mimeType 101 still requests it.
            if (mPlayInfo.castType != 2 || mPlayInfo.mimeType != 102) {
                mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");
        mLelinkPlayer.stop();
        if (!DeviceFeature.isAudioFocusSkipped()) {
            // Uses the same castType and mimeType test as start, so focus is abandoned exactly
            // when start would have requested it. A null play info also leads to abandoning.
            if (mPlayInfo == null || mPlayInfo.castType != 2 || mPlayInfo.mimeType != 102) {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            }
        }
        return true;
    }

    @Override
    public boolean pause() {
        mLelinkPlayer.pause();
        return true;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        mLelinkPlayer.setScreenOnWhilePlaying(on);
    }

    @Override
    public boolean isPlaying() {
        return mLelinkPlayer.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        mLelinkPlayer.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        return mLelinkPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mLelinkPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mLelinkPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mLelinkPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        return mLelinkPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        return mLelinkPlayer.canSeek();
    }

    @Override
    public Object getTrackInfo() {
        return mLelinkPlayer.getTrackInfo();
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        mLelinkPlayer.release();
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset");
        mLelinkPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.i(TAG, "setVolume l/r: " + leftVolume + "/" + rightVolume);
        mLelinkPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void updateVolume() {
        SinkLog.i(TAG, "updateVolume");
        mLelinkPlayer.updateVolume();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mLelinkPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        mLelinkPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
        mLelinkPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        mLelinkPlayer.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        mLelinkPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(InfoListener listener) {
        mLelinkPlayer.setOnInfoListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mLelinkPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public boolean isLooping() {
        boolean loop = mLelinkPlayer.isLooping();
        SinkLog.i(TAG, "isLooping " + loop);
        return loop;
    }

    @Override
    public void setLooping(boolean looping) {
        mLelinkPlayer.setLooping(looping);
    }

    @Override
    public boolean setSpeed(float speed) {
        // A null delegate makes setSpeed return false and getSpeed return 0 instead of throwing.
        return mLelinkPlayer != null && mLelinkPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return mLelinkPlayer != null ? mLelinkPlayer.getSpeed() : 0;
    }

    // Audio focus is skipped when this audio plays alongside a video cast from the same source.
    final boolean ignoreAudioFocus() {
        // With no data source set, the method reports false and focus handling stays normal.
        if (null == mPlayInfo) {
            return false;
        }
        // This and the next two checks require protocol 2, castType 1 and mimeType 102 on this
        // player's own info; failing any of them returns false.
        if (mPlayInfo.protocol != 2) {
            return false;
        }
        if (mPlayInfo.castType != 1) {
            return false;
        }
        if (mPlayInfo.mimeType != 102) {
            return false;
        }
        // Searches the shared cast sessions in Session for another entry from the same sender. For
        // example, if this info is protocol 2, castType 1, mimeType 102 and a session with the
        // same sourceIp is protocol 2, castType 2, mimeType 101, the method returns true.
        Map<String, OutParameters> maps = Session.getInstance().protocolParams.castSessions;
        for (Map.Entry<String, OutParameters> entry : maps.entrySet()) {
            OutParameters out = entry.getValue();
            // TextUtils.equals counts two null addresses as equal, so entries whose sourceIp is
            // null can match each other.
            if (TextUtils.equals(out.sourceIp, mPlayInfo.sourceIp)) {
                if (out.protocol == 2) {
                    if (out.castType == 2) {
                        if (out.mimeType == 101) {
                            SinkLog.w(TAG, "ignoreAudioFocus when lelink_fp's audio play with lelink_fp's url together");
                            // Returns on the first match, so the remaining sessions are not
                            // checked.
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
