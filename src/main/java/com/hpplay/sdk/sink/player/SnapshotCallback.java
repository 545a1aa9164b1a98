/*
 * The array comes with its stride and size, which are needed to read its rows.
 */
package com.hpplay.sdk.sink.player;

/**
 * Receives one snapshot taken by the GL renderer, as ARGB pixels.
 */
public interface SnapshotCallback {
    void onSnapshot(int[] pixels, int stride, int width, int height);
}
