/*
 * Receives broadcast results as an action, text and SDK_RESULT_ code, plus the file name of a
 * ready QR image.
 */
package com.hpplay.sdk.sink.feature;

/**
 *
 * function : 二维码生成结果回调
 */
public interface IDirectionListener {

    int SDK_RESULT_SUCCESS = 1;

    int SDK_RESULT_FAILED = 2;

    int BROADCAST_IP_ADD = 1;

    void onBroadcastResult(int action, String text, int code);

    void onDirectionQRReady(String fileName);
}
