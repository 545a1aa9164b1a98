/*
 * ImageRequest.into calls onError for a null model or a failed load.
 */
package com.hpplay.sdk.sink.util.imageproxy;

/**
 * Told whether an image load into a view succeeded.
 */
public interface ImageLoadCallback {
    void onSuccess();

    void onError();
}
