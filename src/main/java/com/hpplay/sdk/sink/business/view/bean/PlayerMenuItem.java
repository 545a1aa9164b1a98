/*
 * Plain data holder with public mutable fields and no behaviour; menuType starts at 0 and the
 * strings at null.
 */
package com.hpplay.sdk.sink.business.view.bean;

/**
 * One entry of the player menu: its id (menuType), title, icon URL and the title of the page it
 * opens.
 */
public class PlayerMenuItem {
    public int menuType;
    public String title;
    public String icon;
    public String action;
}
