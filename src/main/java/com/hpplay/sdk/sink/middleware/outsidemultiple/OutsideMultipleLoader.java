/*
 * Loads mirror, video, photo and audio content into separate windows, all backed by one lazily
 * created multiple-play controller. Mirror and video load at once because they come with a
 * surface. Photo and audio are wrapped in tasks that wait until their container has a non-zero
 * size, record that size as the screen size, then load.
 */
package com.hpplay.sdk.sink.middleware.outsidemultiple;

import android.content.Context;
import android.view.Surface;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.multiple.MultiplePlayController;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class OutsideMultipleLoader implements IMultipleLoader {
    private final String logTag = "OutsideMultipleLoader";

    MultiplePlayController controller;

    @Override
    public void loadMirror(String key, Context context, Surface surface, FrameLayout view) {
        SinkLog.i(logTag, "loadMirror " + key + "  " + surface);
        ensureController();
        controller.loadMirror(key, context, surface, view);
    }

    @Override
    public void loadVideo(String key, Context context, Surface surface, FrameLayout view) {
        SinkLog.i(logTag, "loadVideo " + key);
        ensureController();
        controller.loadVideo(key, context, surface, view);
    }

    @Override
    public void loadPhoto(String key, Context context, FrameLayout view) {
        SinkLog.i(logTag, "loadPhoto " + key);
        runWhenLaidOut(view, new PhotoLoadTask(this, key, context, view));
    }

    @Override
    public void loadAudio(String key, Context context, FrameLayout view) {
        SinkLog.i(logTag, "loadAudio " + key);
        runWhenLaidOut(view, new AudioLoadTask(this, key, context, view));
    }

    /**
     * Creates the controller on first use; the load tasks call this, and getController returns
     * null until some load has run.
     */
    final void ensureController() {
        if (controller == null) {
            controller = new MultiplePlayController();
        }
    }

    private boolean runWhenLaidOut(FrameLayout view, Runnable runnable) {
        boolean ready = false;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            ready = true;
            SinkUtils.setScreenSize(view.getWidth(), view.getHeight());
            runnable.run();
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view, runnable));
        }
        // True when the task ran synchronously, false when it was queued behind a layout listener.
        return ready;
    }

    public MultiplePlayController getController() {
        return controller;
    }
}
