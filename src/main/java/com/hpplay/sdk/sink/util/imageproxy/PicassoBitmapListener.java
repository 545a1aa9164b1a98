/*
 * Receives the result of an asynchronous call and, when that result is a Bitmap, sets it as the
 * background of the stored view; any other result is logged as a warning.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.graphics.Bitmap;
import android.view.View;

import com.hpplay.common2.asyncmanager.AsyncCallableListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

class PicassoBitmapListener implements AsyncCallableListener {
    final PicassoCreator creator;
    final View view;

    PicassoBitmapListener(PicassoCreator creator, View view) {
        this.creator = creator;
        this.view = view;
    }

    @Override
    public void onCallResult(int code, Object o) {
        // The code argument is not consulted, and a null result fails the instanceof test, so it
        // takes the warning branch.
        if (o != null && o instanceof Bitmap) {
            if (view != null) {
                SinkUtils.setBackgroundBitmap(view, ((Bitmap) o));
            }
        } else {
            SinkLog.w("PicassoCreator", "setBackgroundDrawable failed ");
        }
    }
}
