/*
 * Restyles the dialog's cancel button each time its focus changes, applying the focused or
 * unfocused colours through updateButtonStyle.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

class NegativeFocusListener implements View.OnFocusChangeListener {
    final CommonDialog dialog;

    NegativeFocusListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        dialog.updateButtonStyle(dialog.negativeButton, hasFocus);
    }
}
