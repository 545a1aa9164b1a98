/*
 * Adds nothing to RetryRunnable; its name marks its use for a MultipleAudioPlayer.
 */
package com.hpplay.sdk.sink.business.multiple;

/**
 * Starts the music player once the start delay of this device has passed.
 */
class AudioDelayedStartTask extends RetryRunnable {

    AudioDelayedStartTask(MultipleAudioPlayer owner) {
        super(owner);
    }
}
