/*
 * start, pause and stop return booleans; seekTo, getDuration and getCurrentPosition use int
 * positions.
 */
package com.hpplay.sdk.sink.api;

/**
 * Sender commands for a player that the host runs itself.
 */
public interface IReverseControl {
    boolean start();

    boolean pause();

    boolean stop();

    void seekTo(int position);

    int getDuration();

    int getCurrentPosition();
}
