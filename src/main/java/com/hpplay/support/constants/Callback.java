/*
 * Event codes placed in CallbackParameter.callback and sent through ICallback.onCallback, kept in
 * the 30000 range apart from the Action, Option and Query codes.
 */
package com.hpplay.support.constants;

/**
 * The codes run consecutively from ERROR at 30000 to SERVER_STOP at 30008.
 */
public class Callback {
    /**
     * 发生错误时回调
     */
    public static final int ERROR = 30000;

    /**
     * 视频开始回调
     */
    public static final int VIDEO_START = 30001;

    /**
     * 音频开始回调
     */
    public static final int AUDIO_START = 30002;

    /**
     * 视频帧回调
     */
    public static final int VIDEO_FRAME = 30003;

    /**
     * 音频帧回调
     */
    public static final int AUDIO_FRAME = 30004;

    /**
     * 视频停止回调
     */
    public static final int VIDEO_STOP = 30005;

    /**
     * 音频停止回调
     */
    public static final int AUDIO_STOP = 30006;

    /**
     * 启动服务回调
     */
    public static final int SERVER_START = 30007;

    /**
     * 停止服务回调
     */
    public static final int SERVER_STOP = 30008;
}
