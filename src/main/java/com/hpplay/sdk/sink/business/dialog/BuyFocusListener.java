/*
 * Swaps the buy button's colours when its focus changes. It gets white text on a #397EFF fill
 * while focused, and #4A4A4A text on a white fill otherwise.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.graphics.Color;
import android.view.View;

class BuyFocusListener implements View.OnFocusChangeListener {
    final UsbAuthDialog dialog;

    BuyFocusListener(UsbAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dialog.buyButton.setTextColor(Color.WHITE);
            dialog.buyButton.setBackgroundColor(Color.parseColor("#397EFF"));
        } else {
            dialog.buyButton.setBackgroundColor(Color.WHITE);
            dialog.buyButton.setTextColor(Color.parseColor("#4A4A4A"));
        }
    }
}
