/*
 * Handles one layout pass: on the first global layout it unregisters itself, and only if the
 * container then has a non-zero width and height does it record that size as the screen size and
 * run the deferred load task.
 */
package com.hpplay.sdk.sink.middleware.outsidemultiple;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final OutsideMultipleLoader loader;
    final FrameLayout layout;
    final Runnable callback;

    LayoutListener(OutsideMultipleLoader loader, FrameLayout layout, Runnable callback) {
        this.loader = loader;
        this.layout = layout;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        SinkLog.i("OutsideMultipleLoader", "checkContainerSize " + layout);
        if (layout == null) {
            return;
        }
        // API 16 renamed the removal method, so the older name is used below that level.
        if (Build.VERSION.SDK_INT >= 16) {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(LayoutListener.this);
        } else {
            layout.getViewTreeObserver().removeGlobalOnLayoutListener(LayoutListener.this);
        }
        if (layout.getWidth() > 0 && layout.getHeight() > 0) {
            SinkUtils.setScreenSize(layout.getWidth(), layout.getHeight());
            callback.run();
        }
    }
}
