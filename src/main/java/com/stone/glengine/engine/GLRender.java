/*
 * Renderer callbacks that GLEngine runs on its GL thread.
 */
package com.stone.glengine.engine;

import android.view.Surface;

public interface GLRender {
    void onGLInit();
    void onGLDestroy();
    void onDraw(Surface surface);
    void onRequestCallback(int whichWhat, Object obj);
}
