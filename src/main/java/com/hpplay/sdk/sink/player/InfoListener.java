/*
 * Receives an info event; its boolean result goes back to the backend that raised it.
 */
package com.hpplay.sdk.sink.player;

public interface InfoListener {
    boolean onInfo(ILelinkPlayer player, int what, int extra);
}
