/*
 * Rotates or scales the picture from bean parameters, returning an int; DIRECTION_ values pick the
 * side.
 */
package com.hpplay.sdk.sink.feature;

/**
 * 在sdk中实现对屏幕的水平旋转和竖直方向旋转，达到查看全图的功能
 */
public interface IRotateControl {
    int DIRECTION_LEFT = 1;
    int DIRECTION_RIGHT = 2;

    int rotate(RotateBean bean);
    int scale(ScaleBean bean);
}
