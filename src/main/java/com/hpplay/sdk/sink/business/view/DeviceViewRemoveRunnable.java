/*
 * Posted task that sets the manager's editing flag, removes one child from its container and
 * clears that child's focus listener, without moving focus anywhere.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;

class DeviceViewRemoveRunnable implements Runnable {

    final CastDeviceManagerView manager;

    final ViewGroup container;

    final View child;

    DeviceViewRemoveRunnable(CastDeviceManagerView castDeviceManagerView, ViewGroup viewGroup, View childView) {
        manager = castDeviceManagerView;
        container = viewGroup;
        child = childView;
    }

    @Override
    public void run() {
        manager.editing = true;

        int indexOfChild = container.indexOfChild(child);
        container.removeView(child);
        // Once detached, the view no longer reports focus changes to any listener from the list.
        child.setOnFocusChangeListener(null);

    }
}
