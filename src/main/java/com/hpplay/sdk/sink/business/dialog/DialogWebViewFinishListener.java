/*
 * When the embedded web view reports it has finished, this dismisses the dialog and finishes its
 * host activity, so both close together.
 */
package com.hpplay.sdk.sink.business.dialog;

import com.hpplay.sdk.sink.business.view.WebViewFinishListener;

class DialogWebViewFinishListener implements WebViewFinishListener{
    final UsbAuthDialog dialog;
    DialogWebViewFinishListener(UsbAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onWebViewFinished() {
        dialog.dismiss();
        dialog.activity.finish();
    }
}
