/*
 * Snapshot of a gesture rotation and scale: the angle, scale factors for each axis, an in-progress
 * flag, and a direction from the ANIMATION_DIRECTION_ constants.
 */
package com.hpplay.sdk.sink.feature;

/**
 * 手势缩放旋转的信息
 */
public class RotationInfo {
    /**
     * 逆时针
     */
    public static final int ANIMATION_DIRECTION_LEFT = -1;
    /**
     * 不改变方向
     */
    public static final int ANIMATION_DIRECTION_CONSTANT = 0;
    /**
     * 顺时针
     */
    public static final int ANIMATION_DIRECTION_RIGHT = 1;

    /**
     * 旋转角度
     */
    public float angle;
    /**
     * x轴方向缩放比例
     */
    public float scaleX;
    /**
     * y轴方向缩放比例
     */
    public float scaleY;
    /**
     * 是否正在缩放
     */
    public boolean isRotating;
    /**
     * 旋转方向
     */
    public int direction;

    /**
     * Stores each argument unchanged with no range checks, so direction is not limited to the
     * three constants.
     */
    public RotationInfo(float angle, float scaleX, float scaleY, boolean isRotating, int direction) {
        this.angle = angle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.isRotating = isRotating;
        this.direction = direction;
    }


    /**
     * Builds a one-line debug form, for example RotationInfo{angle=90.0, scaleX=1.0, scaleY=1.0,
     * isRotating=false, direction=1}.
     */
    @Override
    public String toString() {
        return "RotationInfo{" +
                "angle=" + angle +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", isRotating=" + isRotating +
                ", direction=" + direction +
                '}';
    }
}
