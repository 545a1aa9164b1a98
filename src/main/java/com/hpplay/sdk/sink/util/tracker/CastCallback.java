/*
 * Adds the write side to the read-only statistics: addFps feeds samples and reset starts a new
 * measuring period. CastCallbackImpl keeps these times in ms.
 */
package com.hpplay.sdk.sink.util.tracker;

/**
 * Tracks a mirror from its start: frame-rate samples, and the times to the first sample
 * (connection) and to the first rendered frame.
 */
public interface CastCallback extends com.hpplay.sdk.sink.util.callback.CastCallback {
    /** One sample of the player: received, decoded and rendered frames per second. */
    void addFps(long received, long decoded, long rendered);

    long getMirrorConnectTime();

    long getFirstFrameLoadTime();

    /** Starts over, as for a new mirror. */
    void reset();
}
