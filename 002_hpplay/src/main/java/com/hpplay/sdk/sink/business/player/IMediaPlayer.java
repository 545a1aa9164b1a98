package com.hpplay.sdk.sink.business.player;

/**
 * What a controller view may ask of the player it controls.
 */
public interface IMediaPlayer {
    boolean start();

    boolean pause();

    boolean stop();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeek();
}
