/*
 * Runnable that makes the given logo view invisible when it runs, which keeps the view's layout
 * space. A null view makes it a no-op.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class WaterLogoHider implements Runnable {
    final PlayController controller;
    final View logoView;

    WaterLogoHider(PlayController controller, View logoView) {
        this.controller = controller;
        this.logoView = logoView;
    }

    @Override
    public void run() {
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
            SinkLog.i(PlayController.TAG, "delayHideWaterLogo");
        }
    }
}
