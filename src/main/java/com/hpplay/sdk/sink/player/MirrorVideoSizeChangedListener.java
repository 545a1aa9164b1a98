/*
 * Size changes from the mirror player run the shared PhoenixPlayer handling, with nothing
 * overridden.
 */
package com.hpplay.sdk.sink.player;

/**
 * The mirror player calls back with the same interface as the IJK wrapper.
 */
class MirrorVideoSizeChangedListener extends VariableVideoSizeChangedListener {
    MirrorVideoSizeChangedListener(PhoenixPlayer player) {
        super(player);
    }
}
