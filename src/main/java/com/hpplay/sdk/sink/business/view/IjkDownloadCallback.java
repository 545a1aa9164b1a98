/*
 * Single-method callback that receives the integer result code of a finished download from
 * IjkDownloadListener.
 */
package com.hpplay.sdk.sink.business.view;

public interface IjkDownloadCallback {
    void onDownloadFinish(int result);
}
