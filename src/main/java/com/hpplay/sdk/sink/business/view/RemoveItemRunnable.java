/*
 * Detaches the row from the given parent and clears its focus listener; unlike
 * RemoveFinishRunnable it hands the focus to no other row.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes a faded-out row once it has been moved to another list.
 */
class RemoveItemRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final ViewGroup parent;
    final View item;

    RemoveItemRunnable(PreemptDeviceManagerView deviceView, ViewGroup parent, View item) {
        this.deviceView = deviceView;
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void run() {
        parent.removeView(item);
        item.setOnFocusChangeListener(null);
    }
}
