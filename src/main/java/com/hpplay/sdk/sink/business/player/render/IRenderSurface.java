/*
 * A render target whose getSurface may return null when frames reach it another way, as in
 * YuvRenderer.
 */
package com.hpplay.sdk.sink.business.player.render;

import android.view.Surface;
import android.view.View;

/**
 * A view the player renders into, and the surface it hands to the decoder.
 */
public interface IRenderSurface {
    View getView();

    Surface getSurface(int protocol);

    boolean isReady();

    void release();

    void setRenderListener(RenderListener renderListener);
}
