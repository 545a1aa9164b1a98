package com.hpplay.sdk.sink.feature;

/**
 * 视频数据回调接口，如果使用此回调，会关闭渲染通道
 */
public interface IFrameCallback {
    /**
     * 待解码的视频帧数据
     */
    @Deprecated
    int TYPE_RAW = 1000;
    /**
     * These type constants are deprecated; VideoFrame and AudioFrame carry their own type codes.
     */
    @Deprecated
    int TYPE_UNKNOWN = 0;

    /**
     * 已解码的视频帧数据
     */
    @Deprecated
    int TYPE_YUV = 1001;

    /**
     * 音视频帧数据
     *
     * @param key
     * @param frame
     */
    void onDecodedAudioFrame(String key, AudioFrame frame);

    /**
     * 音视频帧数据
     *
     * @param key
     * @param frame
     */
    void onDecodedVideoFrame(String key, VideoFrame frame);
}
