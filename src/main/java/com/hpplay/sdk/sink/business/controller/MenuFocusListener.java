/*
 * Styles a menu row when focus enters or leaves it. The focused row gets the controller's
 * background, shows its arrow and becomes the controller's firstMenuItem; a row losing focus turns
 * transparent and hides its arrow. Only attach it to SetMenuView rows, because the cast fails on
 * any other view.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.util.SinkUtils;

class MenuFocusListener implements View.OnFocusChangeListener {
    final PlayerSetController controller;

    MenuFocusListener(PlayerSetController controller) {
        this.controller = controller;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            SinkUtils.setBackgroundDrawable(view, this.controller.background);
            this.controller.firstMenuItem = view;
            ((SetMenuView)view).setArrowVisible(true);
        } else {
            view.setBackgroundColor(0);
            ((SetMenuView)view).setArrowVisible(false);
        }

        if (this.controller.animated) {
            // With animation on, a focused row grows to 105% and an unfocused row returns to 100%.
            float scale = hasFocus ? 1.05F : 1.0F;
            view.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
        }

    }
}
