/*
 * Forwards IJK size changes to the wrapper's listener as width and height only. The sample aspect
 * ratio sarNum/sarDen is dropped, so listeners cannot see a non-square pixel aspect.
 */
package com.hpplay.sdk.sink.player;

import lebotv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Passes an IJK onVideoSizeChanged callback on to the listener held by VariableIJKPlayer.
 */
class PlayerVideoSizeAdapter implements IMediaPlayer.OnVideoSizeChangedListener {
    final VariableIJKPlayer player;

    PlayerVideoSizeAdapter(VariableIJKPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if (player.mOnVideoSizeChangedListener != null) {
            player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
        }
    }
}
