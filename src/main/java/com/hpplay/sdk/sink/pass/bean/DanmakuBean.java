/*
 * Plain data holder with no parsing code; every field stays null until it is set.
 */
package com.hpplay.sdk.sink.pass.bean;

/** One bullet comment (manifest 6). */
public class DanmakuBean extends BaseBean {
    // Text, colour (#rrggbb) and the id of the media it belongs to.
    public String content;
    public String color;
    public String urlID;
}
