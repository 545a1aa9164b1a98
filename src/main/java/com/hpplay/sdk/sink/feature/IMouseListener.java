package com.hpplay.sdk.sink.feature;

/**
 * values[2] carries a touch state from 0 to 5, while values[0] and values[1] are screen fractions.
 */
public interface IMouseListener {
    /**
     * 投屏模式为镜像模式或者DLNA模式时回调接口
     *
     * @param values 坐标信息，0、1坐标表示的是在屏幕上的宽高百分比范围，2表示手指焦点的状态，0为off 1为on 2为down 3为up 4为start 5为stop
     */
    void onMousePoint(float[] values);
}
