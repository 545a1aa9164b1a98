/*
 * Forwards IJK errors to the wrapper's error listener with the wrapper as source and returns its
 * answer, or false when no listener is set, so IJK treats the error as unhandled.
 */
package com.hpplay.sdk.sink.player;

import lebotv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Passes an IJK onError callback on to the listener held by VariableIJKPlayer.
 */
class PlayerErrorAdapter implements IMediaPlayer.OnErrorListener {
    final VariableIJKPlayer player;

    PlayerErrorAdapter(VariableIJKPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return player.mOnErrorListener != null && player.mOnErrorListener.onError(player, what, extra);
    }
}
