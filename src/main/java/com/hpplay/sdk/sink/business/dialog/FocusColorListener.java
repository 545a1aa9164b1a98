/*
 * Switches the dialog's cancel button between white text on blue when focused and grey text on
 * white when not. It restyles cancelButton whichever view reports the change.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.graphics.Color;
import android.view.View;

class FocusColorListener implements View.OnFocusChangeListener{
    final UsbAuthDialog dialog;

    FocusColorListener(UsbAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            dialog.cancelButton.setTextColor(Color.WHITE);
            dialog.cancelButton.setBackgroundColor(Color.parseColor("#397EFF"));
        } else {
            dialog.cancelButton.setBackgroundColor(Color.WHITE);
            dialog.cancelButton.setTextColor(Color.parseColor("#4A4A4A"));
        }
    }
}
