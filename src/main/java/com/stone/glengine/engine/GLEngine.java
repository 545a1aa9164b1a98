/*
 * Runs OpenGL ES rendering on its own HandlerThread. The working public methods only post
 * messages, and ManagerHandler carries out the EGL and GL work on that thread, so GL calls and
 * mOutputSurfaces stay on one thread. Callers set a GLRender, call init() to create the EGL state,
 * add output Surfaces, and call requestRender() to draw and swap each surface. Messages run in the
 * order they are posted, so init() must come before the first addOutputSurface. After release()
 * the handler ignores every later message.
 */
package com.stone.glengine.engine;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.stone.glengine.utils.EGLWrapper;
import com.stone.glengine.utils.GLSurface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GLEngine {
    private static final String TAG = "GLEngine";
    /**
     * Message codes: each posting method maps to one, and handleMessage switches on them.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_RELEASE = 1;
    private static final int MSG_ADD_OUTPUT_SURFACE = 2;
    private static final int MSG_REMOVE_OUTPUT_SURFACE = 3;
    private static final int MSG_REQ_RENDER = 4;
    private static final int MSG_UPDATE_SURFACE_SIZE = 5;
    private static final int MSG_REQ_CALLBACK = 6;

    int count;
    private GLRender mGLRender;
    private final ManagerHandler mHandler;
    /**
     * Read and changed only inside ManagerHandler, on the GL thread; entries are matched to
     * callers' Surfaces by reference.
     */
    private ArrayList<GLSurface> mOutputSurfaces;

    private HandlerThread mThread;

    public GLEngine() {

        // The thread is started before the handler is built because getLooper() waits for a
        // started thread's Looper and returns null for an unstarted one.
        mThread = new HandlerThread("GLEngineThread");
        mThread.start();
        mHandler = new ManagerHandler(mThread.getLooper());
        mOutputSurfaces = new ArrayList<>();
    }

    public void addOutputSurface(Surface surface, int width, int height) {
        if (surface == null) {
            return;
        }
        // Width and height travel in arg1 and arg2, and the Surface travels in obj; the EGL
        // surface is created later, on the GL thread.
        mHandler.obtainMessage(MSG_ADD_OUTPUT_SURFACE, width, height, surface).sendToTarget();
    }

    public void removeOutputSurface(Surface surface) {
        if (surface == null) {
            return;
        }
        // The zero args are unused; the handler finds the entry by reference equality with obj.
        mHandler.obtainMessage(MSG_REMOVE_OUTPUT_SURFACE, 0, 0, surface).sendToTarget();
    }

    public void updateSurfaceSize(Surface surface, int width, int height) {
        if (surface == null) {
            return;
        }
        mHandler.obtainMessage(MSG_UPDATE_SURFACE_SIZE, width, height, surface).sendToTarget();
    }

    public void requestCallback(int whichWhat, Object obj) {
        // whichWhat travels in arg1, and both values reach GLRender.onRequestCallback on the GL
        // thread, which lets callers run renderer work there.
        mHandler.obtainMessage(MSG_REQ_CALLBACK, whichWhat, 0, obj).sendToTarget();
    }

    public void setGLRender(GLRender render) {
        // Plain write from the caller's thread, read later on the GL thread; if it is still null
        // when MSG_INIT is handled, onGLInit is skipped.
        mGLRender = render;
    }

    public void init() {
        mHandler.obtainMessage(MSG_INIT).sendToTarget();
    }

    public void start() {

    }

    public void stop() {

    }

    public void requestRender() {
        // Coalesces requests: while a render message is still queued, further calls add nothing,
        // so a burst of calls yields one frame.
        if (!mHandler.hasMessages(MSG_REQ_RENDER)) {
            mHandler.sendEmptyMessage(MSG_REQ_RENDER);
        }
    }

    public void release() {
        Log.i(TAG, "release");
        // Drops every queued message first, so MSG_RELEASE runs next instead of after stale
        // renders or surface changes.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        // quitSafely still lets the already queued MSG_RELEASE run before the looper stops; join
        // then blocks the caller until the GL thread has ended.
        mThread.quitSafely();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mThread = null;
        }
    }

    private void saveBitmap(int w, int h) {
        // glReadPixels give us a ByteBuffer filled in with the pixels
        ByteBuffer pixels= ByteBuffer.allocate(w * h * 4);
        // Reads a w by h block from the current read framebuffer, starting at the lower-left
        // corner, into a buffer of four RGBA bytes per pixel; for 100 by 50 that is 20000 bytes.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

        // Turn the ByteBuffer into a Bitmap
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        bmp.copyPixelsFromBuffer(pixels);

        try {
            // The name holds the size and the current milliseconds, so saves of the same size
            // collide only within the same millisecond.
            FileOutputStream fos = new FileOutputStream("/sdcard/readPixels-" + w + "_" + h +"_" + System.currentTimeMillis() + ".jpeg");
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Recycle the bitmap, since it has been written to the file
        bmp.recycle();
        pixels.clear();
    }

    /**
     * Owns the EGL state and handles every message on the GL thread.
     */
    class ManagerHandler extends Handler {
        private EGLWrapper mEGLWrapper;
        boolean mRelease = false;

        ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRelease) {
                return;
            }
            switch (msg.what) {
                case MSG_INIT: {
                    // Creating EGL inside the handler ties it to the GL thread; onGLInit runs only
                    // after it exists.
                    mEGLWrapper = new EGLWrapper();
                    mEGLWrapper.createEGL();
                    if (mGLRender != null) {
                        mGLRender.onGLInit();
                    }
                } break;

                case MSG_RELEASE: {
                    // Set first, so any message the handler sees afterwards returns at the top of
                    // handleMessage.
                    mRelease = true;
                    if (mGLRender != null) {
                        mGLRender.onGLDestroy();
                        mGLRender = null;
                    }
                    GLSurface glSurface;
                    for (int i = 0; i < mOutputSurfaces.size(); i++) {
                        glSurface = mOutputSurfaces.get(i);
                        mEGLWrapper.destroySurface(glSurface);
                    }
                    mOutputSurfaces.clear();

                    if (mEGLWrapper != null) {
                        mEGLWrapper.release();
                        mEGLWrapper = null;
                    }
                } break;

                case MSG_ADD_OUTPUT_SURFACE: {
                    // A Surface that is already present, compared by reference, is skipped, so
                    // repeated adds never build a second EGL surface for it.
                    boolean ignore = false;
                    for (GLSurface glSurface : mOutputSurfaces) {
                        if (glSurface.mSurface == msg.obj) {
                            Log.d(TAG, "ignore same surface");
                            ignore = true;
                            break;
                        }
                    }
                    if (ignore) {
                        return;
                    }
                    // This needs mEGLWrapper from MSG_INIT; arg1 and arg2 are the width and height
                    // passed to addOutputSurface.
                    GLSurface newSurface = mEGLWrapper.createSurface((Surface) msg.obj, msg.arg1, msg.arg2);
                    mOutputSurfaces.add(newSurface);
                    // Only the first surface is made current here; with more surfaces, the render
                    // pass binds each one in turn.
                    if (mOutputSurfaces.size() == 1) {
                        mEGLWrapper.makeCurrentSurface(newSurface);
                    }
                } break;

                case MSG_REMOVE_OUTPUT_SURFACE: {
                    for (int i = 0; i < mOutputSurfaces.size(); i++) {
                        GLSurface glSurface = mOutputSurfaces.get(i);
                        if (glSurface.mSurface == msg.obj) {
                            Log.i(TAG, "destroy surface");
                            mEGLWrapper.destroySurface(glSurface);
                            mOutputSurfaces.remove(i);
                            break;
                        }
                    }
                    // Whether or not a match was found, a single remaining surface is made
                    // current, because the one-surface render path draws without rebinding.
                    if (mOutputSurfaces.size() == 1) {
                        mEGLWrapper.makeCurrentSurface(mOutputSurfaces.get(0));
                    }
                } break;

                case MSG_UPDATE_SURFACE_SIZE: {
                    for (int i = 0; i < mOutputSurfaces.size(); i++) {
                        GLSurface glSurface = mOutputSurfaces.get(i);
                        if (glSurface.mSurface == msg.obj) {
                            // Hands the new size to the matching GLSurface; a Surface that is not
                            // in the list is silently skipped.
                            glSurface.setViewport(msg.arg1, msg.arg2);
                            Log.i(TAG, "update surface size " + msg.arg1 + ", " + msg.arg2);
                            break;
                        }
                    }
                    // This rebinds the single surface for the same reason as on removal.
                    if (mOutputSurfaces.size() == 1) {
                        mEGLWrapper.makeCurrentSurface(mOutputSurfaces.get(0));
                    }
                } break;

                case MSG_REQ_RENDER: {
                    // Clears whichever surface is bound at this point to opaque black (RGBA 0, 0,
                    // 0, 1), once, before any drawing.
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    // With one surface, it is already current from add, remove or resize, so it is
                    // drawn and swapped without a makeCurrentSurface call.
                    if (mOutputSurfaces.size() == 1) {
                        final GLSurface glSurface = mOutputSurfaces.get(0);
                        mGLRender.onDraw((Surface) glSurface.mSurface);
                        mEGLWrapper.swapBuffer(glSurface);
                        return;
                    }
                    // With two or more surfaces, each is bound, drawn and swapped in list order;
                    // with none, the loop draws nothing.
                    for (int i = 0; i < mOutputSurfaces.size(); i++) {
                        final GLSurface glSurface = mOutputSurfaces.get(i);
                        mEGLWrapper.makeCurrentSurface(glSurface);
                        mGLRender.onDraw((Surface) glSurface.mSurface);
                        mEGLWrapper.swapBuffer(glSurface);
                    }
                } break;

                case MSG_REQ_CALLBACK: {
                    if (mGLRender != null) {
                        // arg1 and obj come through unchanged from requestCallback.
                        mGLRender.onRequestCallback(msg.arg1, msg.obj);
                    }
                } break;
            }
        }
    }
}
