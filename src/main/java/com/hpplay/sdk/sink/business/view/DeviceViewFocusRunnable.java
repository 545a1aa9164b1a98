/*
 * Posted task that gives focus back to one view of a CastDeviceManagerView, first making it
 * visible when the manager's mode is 1.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class DeviceViewFocusRunnable implements Runnable {

    final CastDeviceManagerView manager;

    final View view;

    DeviceViewFocusRunnable(CastDeviceManagerView castDeviceManagerView, View view2) {
        manager = castDeviceManagerView;
        view = view2;
    }

    @Override
    public void run() {
        if (manager.mode == 1) {
            view.setVisibility(View.VISIBLE);
        }
        // Focusability is switched on before requestFocus, because a view that is not focusable
        // refuses the request.
        manager.setFocusableAll(new View[]{view}, true);
        view.requestFocus();
    }
}
