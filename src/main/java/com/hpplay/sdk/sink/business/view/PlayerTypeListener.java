/*
 * PlayerSetMenuListener invokes these when settings menu items 100, 102 or 103 change.
 */
package com.hpplay.sdk.sink.business.view;

public interface PlayerTypeListener {
    // 切换播放器内核
    void onChangePlayerType();

    // 切换播放器解码类型
    void onChangeVideoDecoderType(int type);

    // 切换播放器渲染方式
    void onChangeVideoSurfaceDecoderType();
}
