/*
 * Click handler for the cancel button. It passes the click to the dialog's negativeListener, read
 * at click time, and does nothing when none is set.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

class DialogClickListener implements View.OnClickListener {
    final CommonDialog dialog;

    DialogClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.negativeListener != null) {
            dialog.negativeListener.click(v);
        }
    }
}
