/*
 * Plain data holder with public mutable fields and no logic; unset fields stay 0 or null.
 */
package com.hpplay.sdk.sink.business.view.bean;

/**
 * The option page of a menu entry: the entry id (type), its title and the text shown under the
 * options.
 */
public class MenuDetailBean {
    public int type;
    public String title;
    public String description;
}
