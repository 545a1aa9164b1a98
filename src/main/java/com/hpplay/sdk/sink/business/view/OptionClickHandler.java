/*
 * Forwards the layout's menuType to onClickMenu of the menu listener, read at click time; with no
 * listener set the click does nothing.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

/**
 * The button of the harass page opens the device list of its menu.
 */
class OptionClickHandler implements View.OnClickListener {
    final SetHarassLayout layout;

    OptionClickHandler(SetHarassLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.menuListener != null) {
            layout.menuListener.onClickMenu(layout.menuType);
        }
    }
}
