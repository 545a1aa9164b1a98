package com.hpplay.sdk.sink.feature;

/**
 * 画面旋转
 */

public class RotateBean {
    /**
     * 动画时长 毫秒
     */
    public long duration;
    /**
     * 旋转方向 逆时针 顺时针
     */
    public int direction;
}
