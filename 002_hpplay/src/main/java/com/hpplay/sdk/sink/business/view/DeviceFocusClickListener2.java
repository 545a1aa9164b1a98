package com.hpplay.sdk.sink.business.view;

import android.view.View;

class DeviceFocusClickListener2 implements View.OnClickListener {

    final CastDeviceManagerView manager;

    DeviceFocusClickListener2(CastDeviceManagerView castDeviceManagerView) {
        manager = castDeviceManagerView;
    }

    @Override
    public void onClick(View view) {
        view.requestFocus();
        manager.mode = 0;
        manager.toggleMode();
    }
}
