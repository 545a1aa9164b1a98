/*
 * Handles clicks on menu entries. It reads the clicked entry's item and looks up the layout
 * registered for that item's menu type in the controller's menus map. Types 300 and 301 show that
 * layout, and type 303 is passed to the controller's menu listener. Afterwards every non-null item
 * reaches showSubMenu with its action, the looked-up layout and the controller's menuMode. The one
 * exception is a 300 entry with no registered layout, which returns early.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.SetMenuLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.PlayerMenuItem;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MenuClickListener implements View.OnClickListener {
    final MiMenuController menuController;

    MenuClickListener(MiMenuController menuController) {
        this.menuController = menuController;
    }

    @Override
    public void onClick(View v) {
        // Every view this listener is attached to must be a SetMenuView, because any other view
        // type fails this cast with a ClassCastException.
        SetMenuView view = (SetMenuView) v;
        PlayerMenuItem menuBean = view.getItem();
        SinkLog.i("MI_MenuController", "onClick");
        if (menuBean != null) {
            SinkLog.i("MI_MenuController", "onClick  menuBean.menuType: " + menuBean.menuType);
            // The lookup yields null when no layout is registered for the type. Case 300 checks
            // for that, and the value is passed on to showSubMenu as it is.
            RelativeLayout menuLayout = (RelativeLayout)
                    menuController.menus.get(menuBean.menuType);
            switch (menuBean.menuType) {
                case 300:
                    if (menuLayout != null) {
                        SetOptionLayout layout = (SetOptionLayout) menuLayout;
                        layout.setMenuListener(menuController.menuListener);
                        layout.setMenuController(menuController);
                        layout.show();
                    } else {
                        return;
                    }
                    break;
                case 301:
                    SetMenuLayout layout2 = (SetMenuLayout) menuLayout;
                    layout2.setMenuListener(menuController.menuListener);
                    layout2.setMenuController(menuController);
                    layout2.show();
                    break;
                case 303:
                    if (menuController.menuListener != null) {
                        // Type 303 opens no layout here. It is only reported to the menu listener,
                        // and only when one is set.
                        menuController.menuListener.onClickMenu(303);
                    }
                    break;
            }
            menuController.showSubMenu(
                    menuBean.action, menuLayout, menuController.menuMode);
        }
    }
}
