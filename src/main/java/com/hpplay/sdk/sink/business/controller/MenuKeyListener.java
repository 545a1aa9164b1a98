/*
 * Handles D-pad keys on a menu row. Right opens the row by clicking it, and left asks the
 * controller's menu listener to close the menu. Any other key returns false, so the view's default
 * key handling runs.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MenuKeyListener implements View.OnKeyListener {
    final PlayerSetController controller;

    MenuKeyListener(PlayerSetController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Both key-down and key-up are consumed, but the action runs only on key-up, so one
            // press acts once.
            if(event.getAction() == KeyEvent.ACTION_UP) {
                view.performClick();
            }

            SinkLog.i("PlayerSetController", "dispatch KEYCODE_DPAD_RIGHT event for menu");
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Skipped when no menu listener is set, though the key is still reported as handled.
            if(event.getAction() == KeyEvent.ACTION_UP && this.controller.menuListener != null) {
                this.controller.menuListener.onCloseMenu();
            }

            SinkLog.i("PlayerSetController", "dispatch KEYCODE_DPAD_LEFT event for menu");
        } else {
            handled = false;
        }

        return handled;
    }
}
