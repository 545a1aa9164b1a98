/*
 * Swaps a button's background when it gains or loses focus, between the panel's shared normal
 * drawable and a focused drawable. The focused drawable is created on first use and stored back on
 * the panel, so both buttons reuse one instance.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.graphics.Color;
import android.view.View;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

class ButtonFocusListener implements View.OnFocusChangeListener {
    final BackADView backADView;

    ButtonFocusListener(BackADView view) {
        backADView = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (backADView.focusedBackground == null) {
            backADView.focusedBackground = DrawableUtils.createBorderedDrawable(SinkUtils.scaleToScreenInt(48), Color.parseColor("#00bbff"), 2, Color.WHITE);
        }
        // On focus loss this restores normalFocusBackground, which initViews set before attaching
        // the listener.
        SinkUtils.setBackgroundDrawable(v, hasFocus ? backADView.focusedBackground : backADView.normalFocusBackground);
    }
}
