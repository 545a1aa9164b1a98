/*
 * Per-session playback commands addressed by sessionID. Start, pause and stop return a boolean,
 * and the interface also covers volume changes, seeking and timing queries.
 */
package com.hpplay.sdk.sink.multiple;

/**
 * Callback control
 */
public interface IMultipleReverseControl {
    public boolean start(String sessionID);

    public boolean pause(String sessionID);

    public boolean stop(String sessionID);

    public void raiseVolume(String sessionID);

    public void lowerVolume(String sessionID);

    public void setVolume(String sessionID, int volume);

    public int getDuration(String sessionID);

    public int getCurrentPosition(String sessionID);

    public void seekTo(String sessionID, int timestamp);
}
