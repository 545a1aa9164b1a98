/*
 * Controllers drive and read playback through these calls; seekTo takes its position in
 * milliseconds.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IReverseControl;

/**
 * What a controller view may ask of the player it controls; a player also takes the sender's
 * commands for its cast (BridgeContext.reverseControls).
 */
public interface IMediaPlayer extends IReverseControl {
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
