/*
 * Copies progressView changes into the owner's labels. The current-time label is always updated.
 * The seek label is updated unless the owner is in status 7, the status startSeek sets, when that
 * label is left unchanged.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.widget.ProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.util.CreateUtils;

class SeekProgressListener implements ProgressChangeListener {
    final MiMediaControllerView owner;

    SeekProgressListener(MiMediaControllerView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(ProgressView progressView, long progress) {
        String progressStr = CreateUtils.formatDuration(progress);
        owner.currentTimeView.setText(progressStr);
        if (owner.status != 7) {
            owner.seekTimeView.setText(progressStr);
        }
    }
}
