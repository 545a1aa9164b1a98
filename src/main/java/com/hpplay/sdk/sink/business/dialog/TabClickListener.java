/*
 * Passes any click on its view to the dialog as a USB mirror request with the argument 2.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

class TabClickListener implements View.OnClickListener{
    final UsbAuthDialog dialog;

    TabClickListener(UsbAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.requestUsbMirror(2);
    }
}
