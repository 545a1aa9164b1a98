/*
 * A single callback that names the player which completed.
 */
package com.hpplay.sdk.sink.player;

public interface CompletionListener {
    void onCompletion(ILelinkPlayer player);
}
