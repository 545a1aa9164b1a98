/*
 * Consumes both halves of right and left, so focus never moves sideways off the button; any other
 * key returns false and keeps its default handling.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Right opens the list behind the button; left goes back to the menu controller on key release.
 */
class OptionKeyHandler implements View.OnKeyListener {
    final SetHarassLayout layout;

    OptionKeyHandler(SetHarassLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Acting on release gives one click per key press, however long the key is held.
                v.performClick();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_UP && layout.menuController != null) {
                // Only the release is passed on, and the controller's own result is returned.
                return layout.menuController.handleKeyEvent(event);
            }
            return true;
        }
        return false;
    }
}
