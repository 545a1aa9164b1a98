/*
 * Forwards a click on the buy button to the USB auth dialog by calling requestUsbMirror with 1.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

class BuyClickListener implements View.OnClickListener {
    final UsbAuthDialog dialog;

    BuyClickListener(UsbAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.requestUsbMirror(1);
    }
}
