/*
 * Declares no behaviour of its own; it is MusicPlayView under the name used for audio casts.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * Controller view of an audio cast: the music view with its progress bar and play icon.
 */
public class AudioControllerView extends MusicPlayView {

    public AudioControllerView(Context context, OutParameters params) {
        super(context, params);
    }
}
