/*
 * Click handler that focuses the clicked view, resets the device view's mode to 0, then calls its
 * toggleMode.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class DeviceFocusClickListener implements View.OnClickListener {

    final PreemptDeviceManagerView deviceView;

    DeviceFocusClickListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        deviceView.mode = 0;
        deviceView.toggleMode();
    }
}
