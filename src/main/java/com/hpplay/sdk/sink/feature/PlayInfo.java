package com.hpplay.sdk.sink.feature;

/**
 * 视频信息
 */

public class PlayInfo {
    /**
     * 弹幕类视频
     */
    public static final int FIELD_TYPE_IM = 100;

    /**
     * This matches the videoCodec value for H265, with 0 meaning H264.
     */
    public static final int VIDEO_CODEC_HEVC = 1;
    //协议类型1=rtsp2=http
    public int protocol;
    //媒资url
    public String url;
    //媒资key
    public String key;
    //只可以获取字段
    public int duration;
    //视频宽 channel>0时 videoWidth为音量大小
    public int width;
    //视频高 channel>0时 videoHeight为音量最大值
    public int height;
    //视频编码格式 0 h264 1 H265
    public int videoCodec;
    //媒资 title
    public String mediaTitle;
}
