/*
 * Ensures the loader's controller exists, then loads a photo for the key into the given container;
 * the loader runs it once the container has a size.
 */
package com.hpplay.sdk.sink.middleware.outsidemultiple;

import android.content.Context;
import android.widget.FrameLayout;

class PhotoLoadTask implements Runnable {
    final OutsideMultipleLoader loader;
    final String key;
    final Context context;
    final FrameLayout layout;

    PhotoLoadTask(OutsideMultipleLoader loader, String key, Context context, FrameLayout layout) {
        this.loader = loader;
        this.key = key;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public void run() {
        loader.ensureController();
        loader.controller.loadPhoto(key, context, layout);
    }
}
