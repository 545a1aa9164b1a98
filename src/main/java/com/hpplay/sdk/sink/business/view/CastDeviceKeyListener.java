/*
 * Moves focus up and down through the rows of the view's parent LinearLayout with the D-pad and
 * swallows left and right, so focus never leaves the column sideways. While the manager is
 * animating, or the view has no parent, every key is consumed and ignored. Only the press half of
 * up or down moves focus, but both halves are reported as handled; other keys return false.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

class CastDeviceKeyListener implements View.OnKeyListener {

    final CastDeviceManagerView manager;

    CastDeviceKeyListener(CastDeviceManagerView castDeviceManagerView) {
        manager = castDeviceManagerView;
    }

    @Override
    public boolean onKey(View view, int kc, KeyEvent event) {
        LinearLayout containerLayout = (LinearLayout) view.getParent();
        boolean handled = false;
        // Returning true here blocks every key, back included, until the animating flag clears.
        if (manager.animating || containerLayout == null) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int currentPos = containerLayout.indexOfChild(view);
                    // Clamping keeps the index in range, and a view not found (-1) becomes 0.
                    // Example: at index 2 of 3 rows the row is last, so down does nothing.
                    int clampedPos = Math.max(0, Math.min(currentPos,
                            containerLayout.getChildCount() - 1));
                    if (clampedPos < containerLayout.getChildCount() - 1) {
                        containerLayout.getChildAt(clampedPos + 1).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handled = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int clampedPos = Math.max(0, Math.min(containerLayout.indexOfChild(view),
                            containerLayout.getChildCount() - 1));
                    if (clampedPos > 0) {
                        containerLayout.getChildAt(clampedPos - 1).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = true;
                break;
        }
        return handled;
    }
}
