/*
 * Makes the clicked row of a SetOptionLayout the only selected one, then reports the choice to the
 * layout's menu listener when both listener and option are set.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.business.widget.PlayerMenu;

class OptionClickListener implements View.OnClickListener {
    final SetOptionLayout layout;

    OptionClickListener(SetOptionLayout setOptionLayout) {
        this.layout = setOptionLayout;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < layout.menus.length; i++) {
            if (layout.menus[i] == v) {
                layout.menus[i].setIconSelected(true);
            } else {
                layout.menus[i].setIconSelected(false);
            }
        }

        if (layout.menuListener != null && layout.option != null) {
            // The tag holds the value string that the layout stored on this row; the listener
            // receives the option type, the row's visible text and that value.
            String value = v.getTag().toString();
            PlayerMenu m = (PlayerMenu) v;
            layout.menuListener.onChangedMenu(layout.option.type, m.getText(), value);

        }
    }
}
