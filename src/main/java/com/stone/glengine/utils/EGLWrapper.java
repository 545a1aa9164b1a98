/*
 * Owns one EGL display, config and OpenGL ES 2 context and binds that context to window or pbuffer
 * surfaces. createEGL must succeed first: it initializes the default display, picks an RGBA 8888
 * config usable for both surface kinds, creates the context and makes it current without a
 * surface. The surface methods then build, bind, swap and destroy GLSurface objects with that
 * display and config, and release tears the context and display down.
 */
package com.stone.glengine.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

public class EGLWrapper {
    private static final String TAG = "EGLWrapper";
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig mEglConfig;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;

    public EGLWrapper() {

    }


    public boolean createEGL() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Writes the EGL major version to version[0] and the minor to version[1].
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)){
            Log.e(TAG, "egl initialize failed");
            return false;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] configSpec = new int[]{
                EGL14.EGL_BUFFER_SIZE, 32,

                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,

                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        int[] numConfigs = new int[1];
        // Asks for at most one config and keeps configs[0]; each failure after initialization
        // terminates the display before returning false.
        if (!EGL14.eglChooseConfig(mEglDisplay, configSpec, 0, configs, 0, configs.length, numConfigs, 0)){
            EGL14.eglTerminate(mEglDisplay);
            Log.e(TAG, "config display failed");
            return false;
        }
        mEglConfig = configs[0];

        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // EGL_NO_CONTEXT as the share argument means no GL objects are shared with another
        // context.
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mEglContext == EGL14.EGL_NO_CONTEXT){
            EGL14.eglTerminate(mEglDisplay);
            return false;
        }
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, mEglContext);
        return true;
    }

    public boolean makeCurrentSurface(GLSurface surface) {
        EGL14.eglMakeCurrent(mEglDisplay, surface.mEglSurface, surface.mEglSurface, mEglContext);
        // The viewport follows the surface's own x, y, width and height, so switching surfaces
        // also switches the drawing area.
        GLES20.glViewport(surface.x, surface.y, surface.width, surface.height);
        return true;
    }

    public void swapBuffer(GLSurface surface) {
        EGL14.eglSwapBuffers(mEglDisplay, surface.mEglSurface);
    }

    /**
     * Type 0 gets a window surface on the wrapped Surface and type 1 a pbuffer of the given size;
     * type 2 falls through to default, logging both warnings, and other types leave mEglSurface
     * untouched, yet glSurface is returned in every case.
     */
    public GLSurface createSurface(Surface surface, int width, int height) {
        GLSurface glSurface = new GLSurface(surface, width, height);
        try {
            switch (glSurface.mType) {
                case 0: // window surface
                    int[] surfaceAttribs = new int[] {
                            EGL14.EGL_NONE
                    };
                    glSurface.mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, glSurface.mSurface, surfaceAttribs, 0);
                    break;

                case 1: // pixel buffer surface
                    int[] bufferAttribs = new int[] {
                            EGL14.EGL_WIDTH, glSurface.width,
                            EGL14.EGL_HEIGHT, glSurface.height,
                            EGL14.EGL_NONE
                    };
                    glSurface.mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, mEglConfig, bufferAttribs, 0);
                    break;

                case 2: // pixmap surface
                    Log.w(TAG, "nonsupport pixmap win");
                default:
                    Log.w(TAG, "win type error " + glSurface.mType);
                    break;
            }
        } catch (Exception e) {
            Log.w(TAG, "can't create eglSurface");
        }
        return glSurface;
    }

    /**
     * Returns false without calling EGL when the surface holds EGL_NO_SURFACE.
     */
    public boolean destroySurface(GLSurface surface) {
        if (EGL14.EGL_NO_SURFACE != surface.mEglSurface) {
            EGL14.eglDestroySurface(mEglDisplay, surface.mEglSurface);
            return true;
        }
        return false;
    }

    /**
     * The context is destroyed before the display is terminated; with no display set, nothing is
     * torn down.
     */
    public void release() {
        Log.d(TAG, "release:");

        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            destroyContext();
            EGL14.eglTerminate(mEglDisplay);
            EGL14.eglReleaseThread();
        }
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
    }

    private void destroyContext() {
        // On failure only logs the EGL error; mEglContext is reset either way.
        if(!EGL14.eglDestroyContext(mEglDisplay, mEglContext)){
            Log.e("destroyContext", "display:" + mEglDisplay + " context: " + mEglContext);
            Log.e(TAG, "eglDestroyContex:" + EGL14.eglGetError());
        }

        mEglContext = EGL14.EGL_NO_CONTEXT;
    }

}
