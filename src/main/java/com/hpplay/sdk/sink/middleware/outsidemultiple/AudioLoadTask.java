/*
 * Loads audio for a key into the loader's multiple-play controller, creating the controller if
 * needed; the loader runs it once the target container has a non-zero size, directly or from a
 * layout listener.
 */
package com.hpplay.sdk.sink.middleware.outsidemultiple;

import android.content.Context;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.util.SinkLog;

class AudioLoadTask implements Runnable {
    final OutsideMultipleLoader loader;
    final String key;
    final Context context;
    final FrameLayout layout;

    AudioLoadTask(OutsideMultipleLoader loader, String key, Context context, FrameLayout layout) {
        this.loader = loader;
        this.key = key;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public void run() {
        SinkLog.i("OutsideMultipleLoader", "loadAudio run " + key);
        loader.ensureController();
        loader.controller.loadAudio(key, context, layout);
    }
}
