/*
 * Repeating runnable that reads LoadingView's network speed, writes it to speedView as
 * "<value>KB/s" and reposts itself every 1000 ms on the view's handler.
 */
package com.hpplay.sdk.sink.business.widget;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Shows the download speed under the loading icon once a second while the loading view shows.
 */
class LoadingSpeedTask implements Runnable {
    private static final int INTERVAL = 1000;
    final LoadingView view;

    LoadingSpeedTask(LoadingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // showDelay is passed as the measuring window; from the first run on it is set to 1000, so
        // later readings span one interval.
        double speed = view.getNetSpeed(view.showDelay);
        SinkLog.i("LoadingView", "speed " + speed);
        if (view.speedView != null) {
            view.speedView.setText(speed + "KB/s");
        }
        view.showDelay = INTERVAL;
        // Nothing here ends the loop; it runs until this runnable is removed from the handler.
        view.handler.postDelayed(this, INTERVAL);
    }
}
