/*
 * On every focus change the control gets a new background built from one of two colour strings
 * chosen by hasFocus, so its look always follows its focus state; DeleteFocusListener reuses this
 * unchanged.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Highlights the cancel and delete controls of a row while they have focus.
 */
class CancelFocusListener implements View.OnFocusChangeListener {
    final PreemptDeviceManagerView deviceView;

    CancelFocusListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        SinkUtils.setBackgroundDrawable(v, DrawableUtils.createDrawableWithColorName(4, hasFocus ? "#00bbff" : "#80ffffff"));
    }
}
