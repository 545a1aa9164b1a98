/*
 * Lets the player learn when a render view becomes able, or stops being able, to take frames.
 */
package com.hpplay.sdk.sink.business.player.render;

/**
 * Told when the surface of a render view appears and goes.
 */
public interface RenderListener {
    void surfaceCreated(IRenderSurface surface);

    void surfaceDestroyed(IRenderSurface surface);
}
