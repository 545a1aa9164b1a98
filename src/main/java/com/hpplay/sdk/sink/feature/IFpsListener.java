package com.hpplay.sdk.sink.feature;

/**
 * 对于一些特殊的屏幕，可能需要查看当前发送端的帧率
 */

public interface IFpsListener {
    /**
     * @param fps long[256],以peroid作为间隔
     */
    void onFpsData(long[] fps);
}
