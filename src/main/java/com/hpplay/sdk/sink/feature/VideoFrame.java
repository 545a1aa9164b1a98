/*
 * Video frame for frame callbacks: type picks VIDEO_H264 raw data or VIDEO_YUV decoded data, and
 * both data kinds share width, height and pts from BaseData.
 */
package com.hpplay.sdk.sink.feature;

import java.nio.ByteBuffer;

/**
 * 视频帧
 */

public class VideoFrame {
    public static final int VIDEO_NONE = 0;
    public static final int VIDEO_H264 = 1000;
    public static final int VIDEO_YUV = 1001;
    /**
     * h264 需要client端解码
     */
    public int type;
    public RawData rawData;
    public YUVData yuvData;

    public static class BaseData {
        public int width;
        public int height;
        /**
         * 时间戳
         */
        public long pts;
    }

    /**
     * Encoded frame bytes are held in data, with their count kept separately in length.
     */
    public static class RawData extends BaseData {
        public byte[] data;
        public int length;
    }

    public static class YUVData extends BaseData {
        public ByteBuffer byteBuffer;
    }
}
