/*
 * Reacts to the result of loading a photo from a URL into PhotoImageView, allowing one fallback
 * reload. Success starts the load listener and shows the image. Failure either reloads the same
 * URL once or reports a stop to the listener.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadCallback;

class NetPhotoCallback implements ImageLoadCallback {
    final PhotoImageView view;
    /**
     * Whether a failed load should trigger one reload of url.
     */
    final boolean needRetry;
    final String url;

    NetPhotoCallback(PhotoImageView view, boolean needRetry, String url) {
        this.view = view;
        this.needRetry = needRetry;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        SinkLog.i("PhotoImageView", "showNetPhoto onSuccess");
        if (view.loadListener != null) {
            view.loadListener.onStart();
        }
        view.showImage();
    }

    @Override
    public void onError() {
        if (needRetry) {
            SinkLog.i("PhotoImageView", "showNetPhoto onError need retry");
            // Passes false as the retry flag for the reload, so that attempt is not set up to
            // retry again.
            view.loadNetPhoto(url, false);
        } else {
            SinkLog.i("PhotoImageView", "showNetPhoto onError");
            if (view.loadListener != null) {
                view.loadListener.onStop();
            }
        }
    }
}
