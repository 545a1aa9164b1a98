/*
 * Consumes every key while the view is animating, and always consumes up so focus never leaves a
 * title upward; keys other than the D-pad return false.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Keys on a list title: down enters the list, left and right go to the title of the neighbour
 * list (allow 1, no-allow 3, reject 2, from left to right; the allow list exists only for the
 * local source).
 */
class SectionKeyListener implements View.OnKeyListener {
    final PreemptDeviceManagerView deviceView;
    final int tab;
    final LinearLayout list;

    SectionKeyListener(PreemptDeviceManagerView deviceView, int tab, LinearLayout list) {
        this.deviceView = deviceView;
        this.tab = tab;
        this.list = list;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (deviceView.animating) {
            return true;
        }
        int next;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Child 0 is the title itself, so down needs at least one device row.
                if (event.getAction() == KeyEvent.ACTION_DOWN && list.getChildCount() > 1) {
                    list.getChildAt(1).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Reject goes to no-allow, and no-allow goes to allow only for a local source; 0
                // means no neighbour, yet the key is still consumed.
                next = tab == 2 ? 3 : (tab == 3 && deviceView.isLocalSource() ? 1 : 0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Allow goes to no-allow and no-allow to reject; 0 means reject is the last title.
                next = tab == 1 ? 3 : (tab == 3 ? 2 : 0);
                break;
            default:
                return false;
        }
        // Only the press moves focus; each title is found by the tag "title" plus its tab number.
        if (next != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            View title = deviceView.findViewWithTag("title" + next);
            if (title != null) {
                title.requestFocus();
            }
        }
        return true;
    }
}
