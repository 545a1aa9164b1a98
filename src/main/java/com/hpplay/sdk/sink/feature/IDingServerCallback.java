/*
 * Reports server start and stop, errors with a type and two codes, and whether its interface
 * loaded.
 */
package com.hpplay.sdk.sink.feature;

/**
 * 钉盘服务回调
 */
public interface IDingServerCallback {

    void onServerStart();

    void onServerStop();

    void onServerError(int type, int primary, int extended);

    /**
     * 接口已加载或者加载失败
     * 加载过后可以调用退出接口
     *
     * @param b
     */
    void onLoaded(boolean b);
}
