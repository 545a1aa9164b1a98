/*
 * Opens a plain URL stream on an AsyncManager worker and decodes it with BitmapFactory. The
 * resulting bitmap goes to a PicassoBitmapListener bound to the view.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.graphics.BitmapFactory;
import android.view.View;

import com.hpplay.common2.asyncmanager.AsyncManager;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Sets an image as a view's background without Glide: the image is fetched and decoded on the
 * async manager's threads.
 */
class PicassoCreator {
    void setBackground(View view, final String url) {
        AsyncManager.getInstance().exeCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                InputStream in = new URL(url).openStream();
                // The stream is closed in finally even when decoding throws; decodeStream returns
                // null for data it cannot decode.
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        }, new PicassoBitmapListener(this, view));
    }
}
