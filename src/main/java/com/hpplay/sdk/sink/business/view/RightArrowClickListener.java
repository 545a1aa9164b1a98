/*
 * Acts on itemContainer only while that row holds the focus, so a row remembered from a list left
 * earlier is ignored.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Click on the arrow between the no-allow and reject lists: the focused row moves across it, as
 * with the matching D-pad key.
 */
class RightArrowClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;

    RightArrowClickListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onClick(View v) {
        View item = deviceView.itemContainer;
        if (item == null || !item.hasFocus()) {
            return;
        }
        if (item.getParent() == deviceView.noAllowList) {
            // A synthetic key release goes to the row, so its own key listener performs the move;
            // a row in any other list is left alone.
            item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        } else if (item.getParent() == deviceView.rejectList) {
            item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        }
    }
}
