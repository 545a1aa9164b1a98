/*
 * Adds no behaviour to DeviceItemRunnable; its constructor just passes the listener, the row and
 * its list upward.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Takes the row out of the no-allow list; the snapshot left behind flies to the reject list.
 */
class NoAllowToRejectViewRunnable extends DeviceItemRunnable {

    NoAllowToRejectViewRunnable(DeviceKeyListener listener, View v, LinearLayout list) {
        super(listener, v, list);
    }
}
