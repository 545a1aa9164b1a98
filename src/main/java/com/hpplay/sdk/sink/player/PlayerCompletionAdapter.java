/*
 * Forwards IJK completion to the VariableIJKPlayer's current completion listener with the wrapper
 * as source; nothing happens when none is set, and the IJK player argument is ignored.
 */
package com.hpplay.sdk.sink.player;

import lebotv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Passes an IJK onCompletion callback on to the listener held by VariableIJKPlayer.
 */
class PlayerCompletionAdapter implements IMediaPlayer.OnCompletionListener {
    final VariableIJKPlayer player;

    PlayerCompletionAdapter(VariableIJKPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (player.mOnCompletionListener != null) {
            player.mOnCompletionListener.onCompletion(player);
        }
    }
}
