/*
 * Called with the player whose preparation finished; it carries no event codes.
 */
package com.hpplay.sdk.sink.player;

public interface OnPreparedListener {
    void onPrepared(ILelinkPlayer player);
}
