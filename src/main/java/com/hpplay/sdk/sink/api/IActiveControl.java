/*
 * Lets a host player report its own state for a cast: play, pause and stop, duration and position,
 * info and errors, seeks and volume. Every call names the cast by its key.
 */
package com.hpplay.sdk.sink.api;

/**
 * Reports of the receiving player back to the sender, per cast key.
 */
public interface IActiveControl {
    void start(String key);

    void pause(String key);

    void stop(String key, boolean forceStopConnect);

    void setDuration(String key, int duration);

    void setCurrentPosition(String key, int position);

    void setInfo(String key, int what, int extra);

    void setError(String key, int what, int extra);

    void complete(String key);

    void seekStart(String key, int from);

    void seekComplete(String key, int to);

    void updateVolume(String key);
}
