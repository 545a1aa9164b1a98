/*
 * Binds AudioTimeOutHandler to a MultipleAudioPlayer; all of its behaviour is inherited.
 */
package com.hpplay.sdk.sink.business.multiple;

/**
 * Handles the audio load and new-music wait timeouts.
 */
class AudioTimeoutListener extends AudioTimeOutHandler {

    AudioTimeoutListener(MultipleAudioPlayer owner) {
        super(owner);
    }
}
