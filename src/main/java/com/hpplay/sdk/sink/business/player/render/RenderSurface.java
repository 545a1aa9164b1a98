/*
 * Holds the context, cast parameters and listener that every render view shares, so subclasses
 * supply only the view, the surface and the lifecycle.
 */
package com.hpplay.sdk.sink.business.player.render;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * Base of the render views the player view can use (SurfaceView, TextureView, YUV renderer).
 */
public abstract class RenderSurface implements IRenderSurface {
    protected final Context mContext;
    protected final OutParameters mParameters;
    /**
     * Null until setRenderListener is called; subclasses check it before each callback, as
     * YuvRenderer does.
     */
    protected RenderListener mRenderListener;

    public RenderSurface(Context context, OutParameters parameters) {
        mContext = context;
        mParameters = parameters;
    }

    @Override
    public void setRenderListener(RenderListener renderListener) {
        mRenderListener = renderListener;
    }
}
