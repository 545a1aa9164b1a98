/*
 * Reverse channel from a running session to the app: playback, volume, mute, input and video-size
 * requests arrive here, each with the key of the session that raised them.
 */
package com.jalnenix.sink.protocol;

import android.view.InputEvent;

public interface ISessionCallback {
    // 按键事件
    void onInputEvent(String key, InputEvent event);
    // 投屏音量控制
    void onSetVolume(String key, int volume);
    // 投屏视频播放
    void onPlay(String key);
    // 投屏视频暂停
    void onPause(String key);
    // 投屏视频停止
    void onStop(String key);
    // 投屏视频跳转
    void onSeekTo(String key, int position);
    // 静音控制
    void onMuteAudio(String key, boolean mute);
    // 视频尺寸改变
    void onVideoSizeChanged(String key, int width, int height);
}
