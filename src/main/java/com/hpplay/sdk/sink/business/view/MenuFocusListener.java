/*
 * Highlights a SetMenuLayout row while it holds focus with the stroked focus drawable, a visible
 * arrow and a slight zoom, and undoes all three when focus leaves.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.util.SinkUtils;

class MenuFocusListener implements View.OnFocusChangeListener {
    final SetMenuLayout layout;

    MenuFocusListener(SetMenuLayout setMenuLayout) {
        this.layout = setMenuLayout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            SinkUtils.setBackgroundDrawable(v, layout.focusDrawable);
            ((SetMenuView) v).setArrowVisible(true);
        } else {
            // Color 0 is fully transparent, so an unfocused row has no visible background.
            v.setBackgroundColor(0);
            ((SetMenuView)v).setArrowVisible(false);
        }
        // Focused rows grow to 105% and return to 100% on blur; the overshoot interpolator makes
        // the scale pass its target briefly before settling.
        float scale = hasFocus ? 1.05f:1.0f;
        v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();//播放动画
    }
}
