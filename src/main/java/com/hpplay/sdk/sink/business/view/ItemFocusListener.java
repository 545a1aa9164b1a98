/*
 * Acts only on focus gained in a view whose parent is a list, updating tab, index and row before
 * scrolling.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A row (or title row) got the focus: its list becomes the current tab, the list scrolls the row
 * to the middle and the focus frame of the section moves onto it.
 */
class ItemFocusListener implements View.OnFocusChangeListener {
    final PreemptDeviceManagerView deviceView;

    ItemFocusListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LinearLayout list = (LinearLayout) v.getParent();
        if (!hasFocus || list == null) {
            return;
        }
        // Allow list gives tab 1, reject list 2, any other parent 3; the frame tag uses the same
        // number.
        int tab = list == deviceView.allowList ? 1 : (list == deviceView.rejectList ? 2 : 3);
        deviceView.setCurrentTab(tab);
        deviceView.selectedIndex = list.indexOfChild(v);
        // Index 0 is the title row, so itemContainer keeps the last device row when a title takes
        // focus.
        if (list.indexOfChild(v) > 0) {
            deviceView.itemContainer = v;
        }
        ScrollView scrollView = (ScrollView) list.getParent();
        // Example: a row at y 500 in a 400-high ScrollView scrolls to 300; rows near the top give
        // 0.
        int scrollY = (int) Math.max(0, v.getY() - scrollView.getHeight() / 2);
        scrollView.smoothScrollTo(0, scrollY);
        View frame = deviceView.findViewWithTag("bgfocus" + tab);
        if (frame != null) {
            // The frame follows the row's visible position, capped at the bottom; in the example
            // it moves to 200.
            frame.animate().y(Math.min(v.getY() - scrollY, scrollView.getHeight() - v.getHeight())).setDuration(200).start();
        }
    }
}
