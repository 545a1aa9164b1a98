/*
 * Declares what each player backend and wrapper offers: source and surface setup, prepare,
 * transport control, position, size and track queries, volume, looping and speed, and one setter
 * per event listener. Event callbacks carry an ILelinkPlayer, so a wrapper such as PhoenixPlayer
 * can report itself as the source instead of the backend it drives.
 */
package com.hpplay.sdk.sink.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * The player contract shared by the system, IJK and mirror backends and by their wrappers.
 */
public interface ILelinkPlayer {
    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setDataSource(OutParameters playInfo);

    void prepareAsync();

    boolean start();

    boolean stop();

    boolean pause();

    void setScreenOnWhilePlaying(boolean on);

    boolean isPlaying();

    void seekTo(int position);

    int getCurrentPosition();

    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean canPause();

    boolean canSeek();

    Object getTrackInfo();

    void release();

    void reset();

    void setVolume(float leftVolume, float rightVolume);

    void updateVolume();

    boolean isLooping();

    void setLooping(boolean looping);

    boolean setSpeed(float speed);

    float getSpeed();

    /**
     * In the shown listener bases the wrapper is marked prepared before this listener is called.
     */
    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(CompletionListener listener);

    void setOnBufferingUpdateListener(BufferingUpdateListener listener);

    void setOnSeekCompleteListener(SeekCompleteListener listener);

    void setOnErrorListener(ErrorListener listener);

    void setOnInfoListener(InfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
