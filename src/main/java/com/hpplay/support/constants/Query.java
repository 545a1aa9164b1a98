/*
 * Query codes placed in QueryParameter.query for ICallback.onQuery, numbered consecutively from
 * 40000 to 40011, apart from the Action, Option and Callback ranges.
 */
package com.hpplay.support.constants;

/**
 * Each code asks the host for one item, such as the context, a class loader, the player activity
 * or an identifier; onQuery returns Object, so the caller must cast the result.
 */
public class Query {
    /**
     * 依赖的Context
     */
    public static final int CONTEXT = 40000;

    /**
     * 父级ClassLoader
     */
    public static final int PARENT_CLASSLOADER = 40001;

    /**
     * 创建dex加载器
     */
    public static final int DEX_CLASSLOADER = 40002;

    /**
     * 全屏投屏播放器
     */
    public static final int ACTIVITY_PLAYER = 40003;

    /**
     * 全屏投屏播放器内容布局
     */
    public static final int ACTIVITY_PLAYER_CONTENT_VIEW = 40004;

    /**
     * APP ID
     */
    public static final int APP_ID = 40005;

    /**
     * APP Secret
     */
    public static final int APP_SECRET = 40006;

    /**
     * 投屏验证
     */
    public static final int TOKEN_AUTH = 40007;

    /**
     * 用户ID
     */
    public static final int UID = 40008;

    /**
     * 设备ID
     */
    public static final int HID = 40009;

    /**
     * 设备IP
     */
    public static final int IP = 40010;

    /**
     * 设备MAC
     */
    public static final int MAC = 40011;
}
