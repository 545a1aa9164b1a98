package com.hpplay.sdk.sink.feature;

/**
 * 播放回调，端上需要根据播放器状态，自行维护播放器UI展示，比如展示loading页面，卡顿补偿效果等。
 * 如果使用横竖屏切换停止投屏功能，需要根据此处回调的视频的宽高来做判断。
 */
public interface IMediaPlayerCallback {
    /**
     * 视频宽高变化
     *
     * @param key
     * @param playInfo
     */
    void onVideoSizeChange(String key, PlayInfo playInfo);

    /**
     * 开始投屏监听
     *
     * @param playUrl
     */
    void onStart(String playUrl);

    /**
     * 视频时长，和视频当前时间，可供端做自定义UI展示，不推荐使用，目前还不太稳定。
     *
     * @param key
     * @param duration
     * @param position
     */
    void onSeekTo(String key, int duration, int position);

    /**
     * Duration here matches the int units used in onSeekTo.
     */
    void onSeekComplete(String key, int duration);

    /**
     * 视频停止播放监听
     *
     * @param key
     * @param code
     */
    void onStop(String key, int code);

    /**
     * The percent value is passed both when buffering starts and when it stops.
     */
    void onStartBuffering(String key, int percent);

    void onStopBuffering(String key, int percent);
}
