/*
 * Binds SeekCompleteListener to a MultiplePlayerView; all handling comes from the superclass.
 */
package com.hpplay.sdk.sink.business.multiple;

/**
 * The seek-complete handling the player view installs on its media player.
 */
class PlayerSeekCompleteListener extends SeekCompleteListener {

    PlayerSeekCompleteListener(MultiplePlayerView owner) {
        super(owner);
    }
}
