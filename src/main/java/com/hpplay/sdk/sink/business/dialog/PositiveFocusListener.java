/*
 * Restyles the dialog's confirm button on each focus change, so its focused and unfocused colours
 * follow focus.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

class PositiveFocusListener implements View.OnFocusChangeListener {
    final CommonDialog dialog;

    PositiveFocusListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        dialog.updateButtonStyle(dialog.positiveButton, hasFocus);
    }
}
