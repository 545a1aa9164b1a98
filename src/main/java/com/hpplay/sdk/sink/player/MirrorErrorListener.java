/*
 * Errors from the mirror player run the shared PhoenixPlayer handling, with nothing overridden.
 */
package com.hpplay.sdk.sink.player;

/**
 * The mirror player calls back with the same interface as the IJK wrapper.
 */
class MirrorErrorListener extends VariableErrorListener {
    MirrorErrorListener(PhoenixPlayer player) {
        super(player);
    }
}
