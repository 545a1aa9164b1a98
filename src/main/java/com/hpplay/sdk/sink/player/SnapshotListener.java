/*
 * Same signature as SnapshotCallback but an unrelated type; neither can stand in for the other.
 */
package com.hpplay.sdk.sink.player;

/**
 * Receives a snapshot from the native texture capture.
 */
public interface SnapshotListener {
    void onSnapshot(int[] pixels, int stride, int width, int height);
}
