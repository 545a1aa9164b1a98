/*
 * Posted task that sets the manager's editing flag and removes one child from its container. It
 * detaches the child's focus listener, then moves focus to whichever row now sits at the removed
 * index, or to the last row.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;

class DeviceViewRemoveFocusRunnable implements Runnable {

    final CastDeviceManagerView manager;

    final ViewGroup container;

    final View child;

    DeviceViewRemoveFocusRunnable(CastDeviceManagerView castDeviceManagerView, ViewGroup viewGroup, View childView) {
        manager = castDeviceManagerView;
        container = viewGroup;
        child = childView;
    }

    @Override
    public void run() {
        manager.editing = true;

        int indexOfChild = container.indexOfChild(child);
        container.removeView(child);
        child.setOnFocusChangeListener(null);

        // The index is clamped to the new range. Removing index 2 of 3 rows leaves 2, so focus
        // goes to index 1. An index of -1 for a missing child becomes 0, and an empty container
        // yields a null child, so no focus request is made.
        int targetIndex = Math.max(0, Math.min(indexOfChild, container.getChildCount() - 1));
        View targetChild = container.getChildAt(targetIndex);
        if (targetChild != null) {
            targetChild.requestFocus();
        }
    }
}
