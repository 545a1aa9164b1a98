/*
 * Receives menu actions and forwards them to the controller's callback. The exception is a click
 * of type 302, which it handles itself: it shows the option layout registered under 302 through
 * showSubMenu, titled with the mi_show_progress string and using the controller's showMode. Other
 * calls are dropped when no callback is set.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.view.MenuActionListener;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.util.Resource;

class MiMenuListener implements MenuActionListener {
    final MiMenuController menuController;

    MiMenuListener(MiMenuController menuController) {
        this.menuController = menuController;
    }

    @Override
    public void onClickMenu(int type) {
        if (type == 302) {
            SetOptionLayout optionLayout = (SetOptionLayout)
                    menuController.menus.get(302);
            optionLayout.setMenuListener(menuController.menuListener);
            optionLayout.setMenuController(menuController);
            optionLayout.show();
            menuController.showSubMenu(Resource.getString(
                    "mi_show_progress"), optionLayout, menuController.showMode);
        } else if (menuController.callback != null) {
            menuController.callback.onClickMenu(type);
        }
    }

    @Override
    public void onChangedMenu(int menuTag, String key, String value) {
        if (menuController.callback != null) {
            menuController.callback.onChangedMenu(menuTag, key, value);
        }
    }

    @Override
    public void onCloseMenu() {
        if (menuController.callback != null) {
            menuController.callback.onCloseMenu();
        }
    }
}
