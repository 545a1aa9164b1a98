/*
 * A click first puts the focus on the clicked view, then sets the manager's mode to 0 and calls
 * toggleMode, so the toggle always starts from that mode.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class CastDeviceFocusClickListener implements View.OnClickListener {

    final CastDeviceManagerView manager;

    CastDeviceFocusClickListener(CastDeviceManagerView castDeviceManagerView) {
        manager = castDeviceManagerView;
    }

    @Override
    public void onClick(View view) {
        view.requestFocus();
        manager.mode = 0;
        manager.toggleMode();
    }
}
