/*
 * Forwards IJK info codes what and extra to the wrapper's info listener and returns its result;
 * IJK gets false when no listener is set.
 */
package com.hpplay.sdk.sink.player;

import lebotv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Passes an IJK onInfo callback on to the listener held by VariableIJKPlayer.
 */
class PlayerInfoAdapter implements IMediaPlayer.OnInfoListener {
    final VariableIJKPlayer player;

    PlayerInfoAdapter(VariableIJKPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return player.mOnInfoListener != null && player.mOnInfoListener.onInfo(player, what, extra);
    }
}
