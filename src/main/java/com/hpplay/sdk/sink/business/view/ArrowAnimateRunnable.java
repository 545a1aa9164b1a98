/*
 * When run after the row's slide, shows both controls only if the view is still expanded, but
 * always makes them focusable and focuses the right one.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

/**
 * Shows the delete and cancel controls of a row once its name has slid aside, and moves focus
 * onto them.
 */
class ArrowAnimateRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final View arrowLeft;
    final View arrowRight;

    ArrowAnimateRunnable(PreemptDeviceManagerView deviceView, View arrowLeft, View arrowRight) {
        this.deviceView = deviceView;
        this.arrowLeft = arrowLeft;
        this.arrowRight = arrowRight;
    }

    @Override
    public void run() {
        // If the mode changed before this ran, the controls stay hidden yet still become focusable
        // and take the focus.
        if (deviceView.mode == PreemptDeviceManagerView.MODE_EXPANDED) {
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
        }
        deviceView.setFocusableAll(new View[]{arrowLeft, arrowRight}, true);
        arrowRight.requestFocus();
    }
}
