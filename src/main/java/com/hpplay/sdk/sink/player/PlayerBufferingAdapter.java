/*
 * Forwards each IJK buffering percentage to the wrapper's current listener, passing the wrapper
 * rather than the IJK player. The field is read on every call, so a listener set later still
 * receives events.
 */
package com.hpplay.sdk.sink.player;

import lebotv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Passes an IJK onBufferingUpdate callback on to the listener held by VariableIJKPlayer.
 */
class PlayerBufferingAdapter implements IMediaPlayer.OnBufferingUpdateListener {
    final VariableIJKPlayer player;

    PlayerBufferingAdapter(VariableIJKPlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (player.mOnBufferingUpdateListener != null) {
            player.mOnBufferingUpdateListener.onBufferingUpdate(player, percent);
        }
    }
}
