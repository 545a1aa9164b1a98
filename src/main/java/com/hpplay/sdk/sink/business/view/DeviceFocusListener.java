/*
 * Reacts to focus changes on CastDeviceManagerView item views by posting a ViewRevealRunnable that
 * carries the item and its new focus state.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class DeviceFocusListener implements View.OnFocusChangeListener {
    final CastDeviceManagerView view;

    DeviceFocusListener(CastDeviceManagerView castDeviceManagerView) {
        this.view = castDeviceManagerView;
    }

    @Override
    public void onFocusChange(final View itemView, boolean hasFocus) {
        // While the owning view is editing, the runnable waits 10 ms; otherwise it has no delay
        // but still runs after this callback returns.
        itemView.postDelayed(new ViewRevealRunnable(this, itemView, hasFocus), view.editing ? 10 : 0);
    }
}
