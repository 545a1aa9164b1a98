/*
 * Adds no behaviour to DeviceItemRunnable; it only forwards the listener, the row and the list
 * holding it.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Takes the row out of the reject list; the snapshot left behind flies to the no-allow list.
 */
class RejectToNoAllowViewRunnable extends DeviceItemRunnable {

    RejectToNoAllowViewRunnable(DeviceKeyListener listener, View v, LinearLayout list) {
        super(listener, v, list);
    }
}
