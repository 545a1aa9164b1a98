/*
 * Seek completion from the mirror player runs the shared PhoenixPlayer handling, with nothing
 * overridden.
 */
package com.hpplay.sdk.sink.player;

/**
 * The mirror player calls back with the same interface as the IJK wrapper.
 */
class MirrorSeekCompleteListener extends VariableSeekCompleteListener {
    MirrorSeekCompleteListener(PhoenixPlayer player) {
        super(player);
    }
}
