/*
 * Callbacks for a completed playback and for a named event carrying an int value.
 */
package com.hpplay.sdk.sink.proxy;

public interface PlaybackObserver {
    void onComplete();

    void onEvent(String str, int i);
}
