/*
 * Maps clicks on the preempt dialog's six buttons to choice codes for the dialog's ChooseListener.
 * The main allow and reject buttons open a sub-panel of finer options when the dialog holds a
 * valid device id; otherwise they report 3 or 4 straight away. The panel buttons report 3 for
 * allowOnceButton, 1 for allowWhiteButton, 4 for rejectOnceButton and 2 for blackRejectButton.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class DialogClickListener implements View.OnClickListener {

    final PreemptConnectDialog dialog;

    DialogClickListener(PreemptConnectDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        if (v == dialog.allowButton) {
            // With no valid id, or with connectType 100, allow skips its panel and reports 3
            // directly.
            if (dialog.hasValidId && dialog.connectType != 100) {
                dialog.showAllowPanel();
            } else {
                if (dialog.chooseListener != null) {
                    dialog.chooseListener.onChoose(3);
                }
            }
        } else if (v == dialog.allowOnceButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(3);
            }
        } else if (v == dialog.allowWhiteButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(1);
            }
        } else if (v == dialog.rejectButton) {
            if (!dialog.hasValidId) {
                if (dialog.chooseListener != null) {
                    dialog.chooseListener.onChoose(4);
                }
            } else {
                dialog.showRejectPanel();
            }

        } else if (v == dialog.rejectOnceButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(4);
            }
        } else if (v == dialog.blackRejectButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(2);
            }
        }
    }
}
