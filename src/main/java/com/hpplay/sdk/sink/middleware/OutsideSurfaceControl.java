/*
 * Forwards image-display results to the UiSession singleton, logging each URL first. It keeps no
 * state, and each URL is passed on as received.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideSurfaceControl implements ISurfaceViewActiveControl {
    private final String tag;

    public OutsideSurfaceControl() {
        tag = "OutsideSurfaceControl";
    }

    @Override
    public void showImageSuccess(String url) {
        SinkLog.i(tag, "showImageSuccess " + url);
        UiSession.getInstance().showSurfaceImageSuccess(url);
    }

    @Override
    public void showImageFailed(String url) {
        SinkLog.i(tag, "showImageFailed " + url);
        UiSession.getInstance().showSurfaceImageFailed(url);
    }

}
