package com.hpplay.sdk.sink.feature;

/**
 * sdk对调试日志的回调
 */
public interface ILogCallback {
    /**
     * 日志回调
     *
     * @param level 日志级别
     * @param msg   日志信息
     */
    void onCastLog(int level, String msg);
}
