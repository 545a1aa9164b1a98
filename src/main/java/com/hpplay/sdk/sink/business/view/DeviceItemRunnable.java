/*
 * Deferred task that DeviceKeyListener posts when a no-allow entry moves left; it asks the device
 * view to remove that entry from its list, passing the flag false.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;

class DeviceItemRunnable implements Runnable {

    final DeviceKeyListener listener;
    final View v;
    final LinearLayout list;

    DeviceItemRunnable(DeviceKeyListener listener, View v, LinearLayout list) {
        this.listener = listener;
        this.v = v;
        this.list = list;
    }

    @Override
    public void run() {
        listener.deviceView.removeItem(v, list, false);
    }

}
