/*
 * Display settings for the pin code or QR panel: showType picks hide, timed hide or show, and the
 * remaining fields set colors and text sizes.
 */
package com.hpplay.sdk.sink.feature;

/**
 * 虚拟码、VIP单视频、API单视频设置类
 */

public class PinCodeSetting {

    /**
     * 隐藏“投屏码”或者"二维码"
     */
    public static final int PIN_DISMISS = 0;
    /**
     * 显示“投屏码”或者"二维码"三分钟
     */
    public static final int PIN_AUTO_DISMISS = 1;
    /**
     * 显示“投屏码”或者"二维码"
     */
    public static final int PIN_SHOW = 2;

    //保留字段，当前不可用
    public int[] point;
    //背景颜色argb
    public int bgColor;
    //显示的方式0：隐藏1：自动隐藏2：显示
    public int showType = -1;
    /**
     * Deprecated flag kept alongside showType; because showType defaults to -1, an unset mode
     * stays distinct from PIN_DISMISS, which is 0.
     */
    @Deprecated
    public boolean isShow;
    //TitleTextColor argb
    public int titleTextColor;
    //TitleTextSize
    public int titleTextSize;
    //ContentTextColor argb
    public int contentTextColor;
    //ContentTextSize
    public int contentTextSize;
}
