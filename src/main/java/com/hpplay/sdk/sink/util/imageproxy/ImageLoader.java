/*
 * A static shortcut only: every with() call builds a fresh ImageProxy, and all of them share one
 * Glide manager.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.content.Context;

/**
 * Entry of the SDK's image loading: ImageLoader.with(context).load(url).into(view).
 */
public class ImageLoader {
    public static ImageProxy with(Context context) {
        return ImageProxy.with(context);
    }
}
