/*
 * Click handler for first-level menu items. It reads the item bound to the clicked SetMenuView and
 * shows its title. It then wires the prebuilt detail panel for that item's type to the
 * controller's action listener and to the controller. Finally it asks the controller to move from
 * the list into that panel.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.SetHarassLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.PlayerMenuItem;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerSetClickListener implements View.OnClickListener {
    final PlayerSetController controller;

    PlayerSetClickListener(PlayerSetController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on this listener being attached only to SetMenuView items, as buildMenu
        // does.
        PlayerMenuItem bean = ((SetMenuView) v).getItem();
        SinkLog.i("PlayerSetController", "onClick");
        if (bean == null) {
            return;
        }
        SinkLog.i("PlayerSetController", "onClick  menuBean.menuType: " + bean.menuType);
        controller.titleView.setText(bean.title);

        // Panels come from the map buildMenu filled, keyed by menu type. Types 1–5 and 100–103
        // hold option layouts; types 200–201 hold harass layouts.
        RelativeLayout panel = controller.detailViews.get(bean.menuType);
        switch (bean.menuType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 100:
            case 101:
            case 102:
            case 103:
                // With no panel for the type, the click stops here and the menu stays in front.
                if (panel == null) {
                    return;
                }
                SetOptionLayout playerSetLayout = (SetOptionLayout) panel;
                playerSetLayout.setMenuListener(controller.menuListener);
                playerSetLayout.setMenuController(controller);
                playerSetLayout.show();
                break;
            case 200:
            case 201:
                if (panel == null) {
                    return;
                }
                SetHarassLayout harassLayout = (SetHarassLayout) panel;
                harassLayout.setMenuListener(controller.menuListener);
                harassLayout.setMenuController(controller);
                harassLayout.show();
                break;
        }
        // Types outside both case groups skip the switch. enterDetail then sets the title and
        // returns early if the panel is null.
        controller.enterDetail(bean, panel, controller.menuLayout);
    }
}
