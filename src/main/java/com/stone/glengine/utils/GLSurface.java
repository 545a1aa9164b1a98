/*
 * Holds what one output needs: the Surface to draw into (or null), the EGL surface created for it,
 * and the viewport size. The EGL surface is EGL_NO_SURFACE until one is created. A null Surface
 * selects the pbuffer type.
 */
package com.stone.glengine.utils;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * One output of the engine: a window surface, or an offscreen pbuffer when no Surface is given,
 * with the viewport drawn into.
 */
public class GLSurface {
    public static final int TYPE_WINDOW_SURFACE = 0;
    public static final int TYPE_PBUFFER_SURFACE = 1;

    public Object mSurface;
    public EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    public int mType;
    public int x;
    public int y;
    public int width;
    public int height;

    public GLSurface(Surface surface, int width, int height) {
        mSurface = surface;
        mType = surface != null ? TYPE_WINDOW_SURFACE : TYPE_PBUFFER_SURFACE;
        setViewport(width, height);
    }

    /**
     * Only width and height change here; x and y keep whatever values they had.
     */
    public void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
