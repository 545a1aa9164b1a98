/*
 * The defaults show comments fully opaque, while size and duration stay 0 until a message sets
 * them.
 */
package com.hpplay.sdk.sink.pass.bean;

/** Bullet comment display properties (manifest 5). */
public class DanmakuPropertyBean extends BaseBean {
    // 1 shows bullet comments, 0 hides them; opacity 0-100; text size in px of a 1080p screen;
    // seconds to cross the screen.
    public int enable = 1;
    public int alpha = 100;
    public int size;
    public int duration;
}
