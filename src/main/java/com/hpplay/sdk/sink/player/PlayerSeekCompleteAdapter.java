/*
 * Forwards IJK seek completion to the wrapper's listener, if there is one, with the wrapper as
 * source; the IJK player argument is ignored.
 */
package com.hpplay.sdk.sink.player;

import lebotv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Passes an IJK onSeekComplete callback on to the listener held by VariableIJKPlayer.
 */
class PlayerSeekCompleteAdapter implements IMediaPlayer.OnSeekCompleteListener {
    final VariableIJKPlayer player;

    PlayerSeekCompleteAdapter(VariableIJKPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (player.mOnSeekCompleteListener != null) {
            player.mOnSeekCompleteListener.onSeekComplete(player);
        }
    }
}
