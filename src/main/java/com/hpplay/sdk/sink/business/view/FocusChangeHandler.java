/*
 * On focus the view takes the layout's shared background drawable, and on loss it gets colour 0,
 * which is fully transparent, so only the focused control shows the frame.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Frames the focused switch or button of the harass page.
 */
class FocusChangeHandler implements View.OnFocusChangeListener {
    final SetHarassLayout layout;

    FocusChangeHandler(SetHarassLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            SinkUtils.setBackgroundDrawable(v, layout.background);
        } else {
            v.setBackgroundColor(0);
        }
    }
}
