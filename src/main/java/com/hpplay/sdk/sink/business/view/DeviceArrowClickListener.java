/*
 * Turns a click on an on-screen arrow into a sideways move of the focused placeholder entry by
 * sending it a synthetic key event. The event is right when the entry sits in the allow list and
 * left when it sits in the no-allow list. In any other list, or when the placeholder is unfocused,
 * the click does nothing.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

class DeviceArrowClickListener implements View.OnClickListener {

    final PreemptDeviceManagerView deviceView;

    DeviceArrowClickListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onClick(View v) {
        if (deviceView.placeholderView != null && deviceView.placeholderView.hasFocus()) {
            if (deviceView.placeholderView.getParent() == deviceView.allowList) {
                // Only ACTION_UP is sent because that is the action DeviceKeyListener checks
                // before moving an entry between lists.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                deviceView.placeholderView.dispatchKeyEvent(event);
            } else if (deviceView.placeholderView.getParent() == deviceView.noAllowList) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                deviceView.placeholderView.dispatchKeyEvent(event);
            }
        }
    }

}
