/*
 * Forwards each change with the layout's menuType, the switch label and the new value, reading
 * menuListener when the change happens; with none set the change is dropped, and the switchView
 * argument is not passed on.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.business.widget.SwitchChangeListener;
import com.hpplay.sdk.sink.business.widget.SwitchView;

/**
 * Passes the new harass switch value ("0" off, "2" on) to the menu listener, which saves it.
 */
class SwitchChangeHandler implements SwitchChangeListener {
    final SetHarassLayout layout;

    SwitchChangeHandler(SetHarassLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChanged(SwitchView switchView, String label, String newValue) {
        if (layout.menuListener != null) {
            layout.menuListener.onChangedMenu(layout.menuType, label, newValue);
        }
    }
}
