/*
 * Handles clicks on the back ad view's buttons for its process.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Exit closes the back ad with reason 1, which finishes playback; see more closes it with reason
 * 2, which returns to the video.
 */
class BackADClickListener implements View.OnClickListener {
    final BackADProcess process;

    BackADClickListener(BackADProcess process) {
        this.process = process;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the exit button counts as see more.
        boolean exit = v == process.backView.getExitButton();
        SinkLog.i("ProcessBackAD", "onClick exit: " + exit);
        // The reason is set before dismiss is called, so the dismissal can tell which button
        // closed the ad.
        process.setDismissReason(exit ? 1 : 2);
        process.dismiss();
    }
}
