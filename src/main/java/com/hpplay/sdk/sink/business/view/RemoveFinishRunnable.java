/*
 * Reads the row's index before removing it, so the row that slides into that index gets the focus,
 * and drops the row's focus listener.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the shrunk row and gives the focus to the row that took its place.
 */
class RemoveFinishRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final ViewGroup parent;
    final View item;

    RemoveFinishRunnable(PreemptDeviceManagerView deviceView, ViewGroup parent, View item) {
        this.deviceView = deviceView;
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void run() {
        int index = parent.indexOfChild(item);
        parent.removeView(item);
        item.setOnFocusChangeListener(null);
        // Clamped to the new last child: removing index 2 of 3 rows focuses index 1. An empty
        // parent gives index 0, getChildAt returns null and nothing is focused.
        View next = parent.getChildAt(Math.max(0, Math.min(index, parent.getChildCount() - 1)));
        if (next != null) {
            next.requestFocus();
        }
    }
}
