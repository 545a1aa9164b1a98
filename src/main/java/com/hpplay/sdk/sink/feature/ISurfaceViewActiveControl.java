package com.hpplay.sdk.sink.feature;

/**
 * 图片播放回调
 */
public interface ISurfaceViewActiveControl {
    /**
     * 图片资源下载成功
     *
     * @param url 图片远程资源
     */
    void showImageSuccess(String url);

    /**
     * 图片资源下载失败
     *
     * @param message message
     */
    void showImageFailed(String message);
}
