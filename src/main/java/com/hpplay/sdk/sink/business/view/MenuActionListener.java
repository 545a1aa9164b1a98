/*
 * Callbacks for a menu's item clicks, value changes and closing.
 */
package com.hpplay.sdk.sink.business.view;

public interface MenuActionListener {
    void onClickMenu(int menuItem);

    void onChangedMenu(int menuItem, String label, String value);

    void onCloseMenu();
}
