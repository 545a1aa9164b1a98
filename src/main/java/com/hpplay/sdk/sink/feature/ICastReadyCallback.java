/*
 * Asked about cast readiness; onCastReady returns a status such as CAST_READY, CAST_OCCUPIED or
 * CAST_BADREQUEST_UNSTARNDARD.
 */
package com.hpplay.sdk.sink.feature;

public interface ICastReadyCallback {
    /**
     * 已就绪
     */
    int CAST_READY = 200;

    /**
     * 提示发送端系统不稳定，请稍后重试。  资源占用/版本不兼容等导致注册服务失败
     */
    int CAST_OCCUPIED = 453;
    int CAST_BADREQUEST_UNSTARNDARD = 10000;

    int onCastReady();
}
