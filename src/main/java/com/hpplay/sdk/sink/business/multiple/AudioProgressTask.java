/*
 * Binds ProgressTicker to a MultipleAudioPlayer without adding any behaviour.
 */
package com.hpplay.sdk.sink.business.multiple;

/**
 * The once-a-second progress update of the music controller.
 */
class AudioProgressTask extends ProgressTicker {

    AudioProgressTask(MultipleAudioPlayer owner) {
        super(owner);
    }
}
