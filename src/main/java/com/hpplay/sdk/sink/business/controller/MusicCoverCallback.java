/*
 * Handles the result of loading a music cover image. On success it shows the cover view, hides the
 * placeholder and loads the URL into the cover; on failure it asks the controller for the default
 * album art.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadCallback;

class MusicCoverCallback implements ImageLoadCallback {
    final MusicPlayController controller;
    final UrlImageView coverView;
    final UrlImageView placeholderView;
    final String coverUrl;

    MusicCoverCallback(MusicPlayController controller, UrlImageView coverView, UrlImageView placeholderView, String coverUrl) {
        this.controller = controller;
        this.coverView = coverView;
        this.placeholderView = placeholderView;
        this.coverUrl = coverUrl;
    }

    @Override
    public void onSuccess() {
        coverView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
        placeholderView.setVisibility(View.INVISIBLE);
        coverView.loadUrl(coverUrl);
    }

    @Override
    public void onError() {
        controller.loadDefaultAlbum();
    }
}
