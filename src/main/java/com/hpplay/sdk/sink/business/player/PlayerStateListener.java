/*
 * Callback for player start and stop events, with one method for each.
 */
package com.hpplay.sdk.sink.business.player;

public interface PlayerStateListener {
    void onStart();

    void onStop();
}
