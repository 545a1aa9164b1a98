/*
 * Builds the row for the bean and inserts it invisible; a zero-length alpha animation delayed by
 * animDuration both reveals it and runs the cleanup, so the reveal is timed to the snapshot's
 * flight. The cleanup clears snapshotView, animatingMove and removing, which ends the move and
 * lets keys act again.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;

/**
 * Adds the moved device as the first row of its new list. The row appears when the flying
 * snapshot lands on it; then the snapshot goes away and the row takes the focus.
 */
class MoveItemRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final CachedPreemptBean bean;
    final ViewGroup target;

    MoveItemRunnable(PreemptDeviceManagerView deviceView, CachedPreemptBean bean, ViewGroup target) {
        this.deviceView = deviceView;
        this.bean = bean;
        this.target = target;
    }

    @Override
    public void run() {
        final RelativeLayout item = deviceView.createItem(bean);
        item.setAlpha(0);
        // Index 1 keeps the title row first; an empty list gets index 0.
        target.addView(item, Math.min(1, target.getChildCount()));
        item.animate().alpha(1).setStartDelay(deviceView.animDuration).setDuration(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                View snapshot = deviceView.snapshotView;
                // The snapshot may already be detached, so its parent is checked before removing
                // it.
                if (snapshot != null && snapshot.getParent() != null) {
                    ((ViewGroup) snapshot.getParent()).removeView(snapshot);
                }
                deviceView.snapshotView = null;
                deviceView.animatingMove = false;
                deviceView.removing = false;
                item.requestFocus();
            }
        }).start();
    }
}
