package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

class TabClickListener implements View.OnClickListener{
    final AccountDialog dialog;

    TabClickListener(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.requestUsbMirror(2);
    }
}
