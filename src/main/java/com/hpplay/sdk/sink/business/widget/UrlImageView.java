/*
 * ImageView that keeps a URL string beside its image: loadUrl records it and getUrl returns it, so
 * callers can compare URLs before loading again.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view that remembers the URL of the image it shows, so a new image is loaded only when
 * the URL changes.
 */
public class UrlImageView extends ImageView {
    private String url;

    public UrlImageView(Context context) {
        super(context);
    }

    /**
     * Records the URL whose image the loader has put into this view.
     */
    public void loadUrl(String url) {
        // Nothing is fetched here; the URL is stored as given, null included.
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
