/*
 * Handles the image load result of a picture ad; loadError tells whether this load is already the
 * retry, which decides between retrying and giving up.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

/**
 * A first failed load is retried once; a failed retry reports the error and ends the ad.
 */
class ImageLoadCallback implements com.hpplay.sdk.sink.util.imageproxy.ImageLoadCallback {
    final PicADController controller;
    final boolean loadError;

    ImageLoadCallback(PicADController controller, boolean loadError) {
        this.controller = controller;
        this.loadError = loadError;
    }

    @Override
    public void onSuccess() {
        // The flag is passed on so the controller knows whether the image came from the retry.
        controller.onImageLoaded(loadError);
    }

    @Override
    public void onError() {
        if (loadError) {
            controller.notifyError();
        } else {
            controller.loadImage(true);
        }
    }
}
