/*
 * Requests focus on the given title view when run, so it can be posted to wait until the title is
 * laid out and able to take focus.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

/**
 * Puts the focus on the title row of the current list once the view is attached.
 */
class FocusTitleRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final View title;

    FocusTitleRunnable(PreemptDeviceManagerView deviceView, View title) {
        this.deviceView = deviceView;
        this.title = title;
    }

    @Override
    public void run() {
        title.requestFocus();
    }
}
