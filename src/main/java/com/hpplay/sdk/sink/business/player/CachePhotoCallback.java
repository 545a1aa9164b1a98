/*
 * Reacts to the result of loading a cached photo into PhotoImageView: on success the load listener
 * is told the photo starts and the image is shown; on failure the listener is told it stopped,
 * with no retry.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadCallback;

class CachePhotoCallback implements ImageLoadCallback {
    final PhotoImageView view;

    CachePhotoCallback(PhotoImageView view) {
        this.view = view;
    }

    @Override
    public void onSuccess() {
        SinkLog.i("PhotoImageView", "showCachePhoto onSuccess");
        // The load listener is optional, but showImage runs either way.
        if (view.loadListener != null) {
            view.loadListener.onStart();
        }
        view.showImage();
    }

    @Override
    public void onError() {
        SinkLog.i("PhotoImageView", "showCachePhoto onError");
        if (view.loadListener != null) {
            view.loadListener.onStop();
        }
    }
}
