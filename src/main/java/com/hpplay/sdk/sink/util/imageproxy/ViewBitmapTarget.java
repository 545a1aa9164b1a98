/*
 * Glide target that sets a loaded Bitmap as the background of the stored view once Glide reports
 * it ready; the animation argument is ignored.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hpplay.sdk.sink.util.SinkUtils;

class ViewBitmapTarget extends SimpleTarget<Bitmap> {
    final GlideCreator creator;
    final View view;

    ViewBitmapTarget(GlideCreator creator, View view) {
        this.creator = creator;
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
        // A null view drops the bitmap without logging.
        if (view != null) {
            SinkUtils.setBackgroundBitmap(view, resource);
        }
    }
}
