/*
 * Audio frame given to frame callbacks: type is AUDIO_PCM or AUDIO_AAC, length is the frame
 * length, and pts is in milliseconds.
 */
package com.hpplay.sdk.sink.feature;

public class AudioFrame {
    /**
     * PCM格式
     */
    public static final int AUDIO_PCM = 2000;
    /**
     * aac格式
     */
    public static final int AUDIO_AAC = 2001;
    /**
     * 音频帧格式
     */
    public int type;
    /**
     * 音频帧数据
     */
    public byte[] audioData;
    /**
     * 音频帧长度
     */
    public int length;
    /**
     * 音频时间戳 单位msec
     */
    public long pts;
}
