package com.hpplay.sdk.sink.feature;

/**
 * 关联服务的一些设备信息
 */

public interface IServerConfig {
    /**
     * 传入MAC 默认名字设备名 DId 及相关信息
     *
     * @return
     */
    NetworkBean onConfigNet();
}
