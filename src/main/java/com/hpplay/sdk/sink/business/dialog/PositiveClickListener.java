/*
 * Click handler for the confirm button. It passes the clicked view to the dialog's
 * positiveListener and ignores the click when no listener is set.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final CommonDialog dialog;

    PositiveClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.positiveListener != null) {
            dialog.positiveListener.click(v);
        }
    }
}
