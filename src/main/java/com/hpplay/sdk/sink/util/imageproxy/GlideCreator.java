/*
 * Loads url as a bitmap through the shared application-bound request manager and hands it to a
 * ViewBitmapTarget for the view.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.content.Context;
import android.view.View;


/**
 * Sets an image as a view's background, decoded by Glide.
 */
class GlideCreator {
    void setBackground(Context context, View view, String url) {
        ImageProxy.manager(context).load(url).asBitmap().into(new ViewBitmapTarget(this, view));
    }
}
