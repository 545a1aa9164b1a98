/*
 * Ties PlayerView's playback to the render surface's lifetime: the video opens when the surface is
 * created and playback stops when it is destroyed.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.player.render.RenderListener;
import com.hpplay.sdk.sink.business.player.render.IRenderSurface;

class PlayerSurfaceCallback implements RenderListener {
    final PlayerView playerView;

    PlayerSurfaceCallback(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void surfaceCreated(IRenderSurface surface) {
        playerView.openVideo();
    }

    @Override
    public void surfaceDestroyed(IRenderSurface surface) {
        playerView.stop();
    }

}
