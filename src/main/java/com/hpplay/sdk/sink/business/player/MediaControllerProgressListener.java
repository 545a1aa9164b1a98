/*
 * Keeps the controller's current-time label in step with a progress view by formatting each
 * reported position with CreateUtils.formatDuration and showing the result.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.widget.ProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.util.CreateUtils;

class MediaControllerProgressListener implements ProgressChangeListener {
    final MediaControllerView controller;

    MediaControllerProgressListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(ProgressView v, long position) {
        String curTimeStr = CreateUtils.formatDuration(position);
        // Writes to the controller's currentTimeView field directly, so that view must exist
        // before any progress change is reported.
        this.controller.currentTimeView.setText(curTimeStr);
    }
}
