/*
 * Updates the controller's position label with the formatted progress value whenever the watched
 * ProgressView reports a change.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import com.hpplay.sdk.sink.business.widget.ProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.util.CreateUtils;

class SkyworthProgressListener implements ProgressChangeListener {
    final SkyworthMediaControllerView controller;

    SkyworthProgressListener(SkyworthMediaControllerView outer) {
        controller = outer;
    }

    @Override
    public void onProgressChanged(ProgressView view, long progress) {
        String progressText = CreateUtils.formatDuration(progress);
        // Writes straight into the outer view's positionText field.
        controller.positionText.setText(progressText);
    }
}
