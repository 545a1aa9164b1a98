/*
 * Closes the USB auth dialog when the action button is clicked. Before closing, it reports the
 * outcome and may hand the dialog's parameters to the session's cast handler.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.store.Session;

class ActionClickListener implements View.OnClickListener{
    final UsbAuthDialog dialog;
    ActionClickListener(UsbAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int channel = Session.getInstance().getCastHandler().getCastType(dialog.outParameters);
        // parameters of type 2 are passed on, anything else is only reported
        if (dialog.outParameters == null || channel != 2) {
            SinkDataReport.getInstance().reportCancel();
        } else {
            SinkDataReport.getInstance().reportConfirm();
            SinkDataReport.getInstance().reportJump();
            Session.getInstance().getCastHandler().handleCast(dialog.outParameters);
        }
        // Both branches end here, so every click dismisses the dialog and destroys the business
        // manager.
        dialog.dismiss();
        BusinessManager.getInstance().destroy();
    }
}
