/*
 * Buffering callbacks from the mirror player get the shared PhoenixPlayer handling, with nothing
 * added.
 */
package com.hpplay.sdk.sink.player;

/**
 * The mirror player calls back with the same interface as the IJK wrapper.
 */
class MirrorBufferingListener extends VariableBufferingListener {
    MirrorBufferingListener(PhoenixPlayer player) {
        super(player);
    }
}
