/*
 * Repaints a dialog button as focused or normal whenever its focus changes. While focus sits
 * inside a sub-panel, it also keeps the matching main allow or reject button painted as selected,
 * which shows which option group is open.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.Button;

class DialogFocusListener implements View.OnFocusChangeListener {

    final PreemptConnectDialog dialog;

    DialogFocusListener(PreemptConnectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        dialog.setButtonState((Button) v, hasFocus ? dialog.stateFocus : dialog.stateNormal);
        if (dialog.allowOnceButton.hasFocus() || dialog.allowWhiteButton.hasFocus()) {
            dialog.setButtonState(dialog.allowButton, dialog.stateSelected);
        } else if (dialog.rejectOnceButton.hasFocus() || dialog.blackRejectButton.hasFocus()) {
            dialog.setButtonState(dialog.rejectButton, dialog.stateSelected);
        }

    }
}
