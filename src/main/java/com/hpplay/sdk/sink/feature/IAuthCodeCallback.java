package com.hpplay.sdk.sink.feature;

/**
 * 虚拟码显示通知回调
 */

public interface IAuthCodeCallback {

    /**
     * 显示虚拟码时回调
     * @param qrCode 二维码原始数据
     * @param validTime 有效时间
     */
    void onShowAuthCode(String qrCode, int validTime);

    /**
     * 隐藏虚拟码时回调
     */
    void onDismissAuthCode();
}
