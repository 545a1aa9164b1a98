/*
 * Forwards the IJK prepared event to the wrapper's prepared listener, if there is one, passing the
 * wrapper so the listener can call it directly.
 */
package com.hpplay.sdk.sink.player;

import lebotv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Passes an IJK onPrepared callback on to the listener held by VariableIJKPlayer.
 */
class PlayerPreparedAdapter implements IMediaPlayer.OnPreparedListener {
    final VariableIJKPlayer player;

    PlayerPreparedAdapter(VariableIJKPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (player.mOnPreparedListener != null) {
            player.mOnPreparedListener.onPrepared(player);
        }
    }
}
