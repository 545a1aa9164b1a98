/*
 * Forces the mode to expanded before calling toggleMode, so the toggle always starts from the
 * expanded state whatever the mode was before the click.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

/**
 * Cancel on a row in edit mode: the row goes back to showing only the name.
 */
class CancelClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;

    CancelClickListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onClick(View v) {
        deviceView.mode = PreemptDeviceManagerView.MODE_EXPANDED;
        deviceView.toggleMode();
    }
}
