/*
 * Handles D-pad left and right keys on SetOptionLayout rows: right clicks the row to choose it,
 * and a left release goes to the layout's menu controller; other keys return false.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class OptionKeyListener implements View.OnKeyListener {
    final SetOptionLayout layout;

    OptionKeyListener(SetOptionLayout setOptionLayout) {
        this.layout = setOptionLayout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Consumed on both press and release so focus cannot leave sideways, while the click
        // happens only on release, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            SinkLog.i("SetOptionLayout", "dispatch KEYCODE_DPAD_RIGHT event for menu");
            handled = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ) {
            // The controller decides consumption only for a left release; a left press, or a
            // release with no controller set, is consumed here without further action.
            if (event.getAction() == KeyEvent.ACTION_UP && layout.menuController != null) {
                handled = layout.menuController.handleKeyEvent(event);
            } else {
                SinkLog.i("SetOptionLayout", "dispatch KEYCODE_DPAD_LEFT event for menu");
                handled = true;
            }
        }
        return handled;
    }
}
