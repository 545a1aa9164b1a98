/*
 * Highlights menu entries as focus moves. On gaining focus an entry takes the controller's focus
 * drawable, shows its arrow and becomes the controller's focusedView. On losing focus it gets a
 * transparent background and hides its arrow. In both cases it scales with an overshoot animation.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.util.SinkUtils;

class MenuFocusListener implements View.OnFocusChangeListener {
    final MiMenuController menuController;

    MenuFocusListener(MiMenuController menuController) {
        this.menuController = menuController;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            SinkUtils.setBackgroundDrawable(view, menuController.focusDrawable);
            // focusedView is only written on gain, so it keeps pointing at the last focused entry
            // after focus leaves it.
            menuController.focusedView = view;
            ((SetMenuView) view).setArrowVisible(true);
        } else {
            view.setBackgroundColor(0);
            ((SetMenuView) view).setArrowVisible(false);
        }
        // The absolute targets, 1.05 when focused and 1.0 otherwise, mean repeated focus changes
        // never compound the scale.
        float scale = hasFocus ? 1.05f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setInterpolator(
                new OvershootInterpolator()).start();
    }
}
