/*
 * String constants naming playback states: loading, playing, paused, stopped, ended and error; the
 * class holds no logic.
 */
package com.hpplay.sdk.sink.proxy;

public final class PlayState {
    public static final String STATE_ENDED = "ended";
    public static final String STATE_ERROR = "error";
    public static final String STATE_LOADING = "loading";
    public static final String STATE_PAUSED = "paused";
    public static final String STATE_PLAYING = "playing";
    public static final String STATE_STOPPED = "stopped";
}
