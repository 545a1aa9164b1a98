package com.hpplay.sdk.sink.feature;

/**
 * 画面缩放
 */

public class ScaleBean {
    /**
     * 缩放比例 0到2，0-1 图像缩小至一半
     * 1-2当图像缩小之后再放大为 图像还原原始大小，
     * >2 图像放大
     */
    public float scale;

}
