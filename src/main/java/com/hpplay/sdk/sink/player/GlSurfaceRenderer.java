/*
 * Sets up an EGL context on its own HandlerThread, which owns every GL object; init, drawing and
 * release all run there, while other threads only post to it or set flags. Callers use the
 * optional setters first, then start, which blocks until init finishes and returns the decoder's
 * input surface, and finally stop. For each decoded frame the SurfaceTexture callback latches the
 * image and draws it through an external-OES shader onto the output window. It then hands the same
 * texture to the TextureCapture singleton when asked and swaps buffers. Captured pixels come back
 * through this class's listener methods and go on to the app callbacks.
 */
package com.hpplay.sdk.sink.player;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Puts a GL stage between the decoder and the view: the decoder draws into a SurfaceTexture,
 * each frame is drawn onto the view's surface on a render thread, and through TextureCapture
 * frames are captured (mode 0, every frame) or a snapshot is taken on request (mode 1).
 */
public class GlSurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener, CaptureFrameListener, SnapshotListener {
    private static final String TAG = "GlSurfaceRenderer";
    private static final String VERTEX = "attribute vec4 aPos;attribute vec4 aTex;uniform mat4 uTex;varying vec2 vTex;"
            + "void main(){gl_Position=aPos;vTex=(uTex*aTex).xy;}";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTex;uniform samplerExternalOES sTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vTex);}";
    /**
     * Four corners as x, y, s, t for a triangle strip, pairing clip-space corners (-1 to 1) with
     * texture coordinates (0 to 1); the first corner is (-1,-1) with texture (0,0). Each corner is
     * 4 floats, 16 bytes, which is the stride drawQuad uses.
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};
    /**
     * Refilled for every frame from the SurfaceTexture so the shader applies its transform; the
     * same matrix goes to TextureCapture.
     */
    private final float[] mMatrix = new float[16];
    private FloatBuffer mQuad;
    private HandlerThread mThread;
    private Handler mHandler;
    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture mSurfaceTexture;
    private Surface mInputSurface;
    private int mTexture;
    private int mProgram;
    private int mMode;
    /**
     * Viewport size; zero or less falls back to the EGL surface's own size on every frame.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Zero means unset, and the first captured frame then fills them from the output surface size.
     */
    private int mCaptureWidth;
    private int mCaptureHeight;
    /**
     * Volatile because requestFrame sets it on the caller's thread while the render thread reads
     * and clears it.
     */
    private volatile boolean mSnapshotRequested;
    private CaptureFrameCallback mCaptureCallback;
    private SnapshotCallback mSnapshotCallback;

    public static boolean isSupported() {
        return TextureCapture.isSupported();
    }

    public void setCaptureListener(CaptureFrameCallback callback) {
        mCaptureCallback = callback;
    }

    public void setSnapshotListener(SnapshotCallback callback) {
        mSnapshotCallback = callback;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setCaptureSize(int width, int height) {
        mCaptureWidth = width;
        mCaptureHeight = height;
    }

    /**
     * Asks for a snapshot of the next frame; false when the renderer does not run.
     */
    public boolean requestFrame() {
        // Only the next onFrameAvailable serves the flag, so if no further frame is decoded no
        // snapshot is ever delivered.
        if (mHandler == null || mSurfaceTexture == null) {
            return false;
        }
        mSnapshotRequested = true;
        return true;
    }

    /**
     * Starts the render thread on the output surface. Returns the surface the decoder draws into,
     * or null when GL could not be set up (the decoder then draws onto the output directly).
     */
    public Surface start(final Surface output, int mode) {
        SinkLog.i(TAG, "start mode: " + mode);
        mMode = mode;
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // The latch makes start synchronous: init runs on the render thread, and await also makes
        // the fields set there visible before mInputSurface is read.
        final CountDownLatch latch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    init(output);
                } catch (Throwable e) {
                    SinkLog.w(TAG, e);
                    try {
                        // Undoes a partial init, and since releaseGl nulls mInputSurface, the
                        // check below sees the failure.
                        releaseGl();
                    } catch (Throwable t) {
                        SinkLog.w(TAG, t);
                    }
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            // If interrupted, the wait ends early and the null check below decides with whatever
            // init has set so far.
            latch.await();
        } catch (InterruptedException e) {
            SinkLog.w(TAG, e);
        }
        // A failed setup tears the thread down at once, so a null return leaves nothing running.
        if (mInputSurface == null) {
            stop();
        }
        return mInputSurface;
    }

    public void stop() {
        // This guard makes a second stop, or a stop after a failed start, do nothing.
        if (mThread == null) {
            return;
        }
        SinkLog.i(TAG, "stop");
        // Release is posted before quitSafely so that it still runs, because quitSafely lets
        // messages already queued finish first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    releaseGl();
                } catch (Throwable e) {
                    SinkLog.w(TAG, e);
                }
            }
        });
        mThread.quitSafely();
        // Cleared on the calling thread at once, so requestFrame returns false even before the
        // release has run.
        mThread = null;
        mHandler = null;
    }

    private void init(Surface output) {
        // Each failing step throws, and start's catch releases what was made; the context and
        // window surface are verified through eglMakeCurrent, which fails if either was not
        // created.
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        // Asks for 8-bit RGBA with GLES 2 support and takes only the first matching config.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("eglChooseConfig failed");
        }
        // Client version 2 matches the GLES20 calls and the shader syntax used below.
        mContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], output, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
        mProgram = program(VERTEX, FRAGMENT);
        // A direct buffer in native byte order, as glVertexAttribPointer needs: 16 floats at 4
        // bytes each is 64 bytes.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD);
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mTexture = tex[0];
        // Uses the external OES target because a SurfaceTexture image can only be bound there, and
        // the fragment shader samples it with samplerExternalOES.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        mSurfaceTexture = new SurfaceTexture(mTexture);
        // Passing mHandler puts onFrameAvailable on the render thread, where this EGL context is
        // current.
        mSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
        // Created last, so a non-null value tells start that every earlier step succeeded.
        mInputSurface = new Surface(mSurfaceTexture);
    }

    /** A program linked from the two shaders' sources. */
    public static int program(String vertex, String fragment) {
        // Compiles and attaches both shaders in order and returns the program id that glUseProgram
        // later takes.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Draws the quad (x, y, s, t a corner) through the program's aPos and aTex attributes. */
    public static void drawQuad(int program, FloatBuffer quad) {
        // Locations are looked up on every draw, by the attribute names that VERTEX declares.
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        // Both attributes read the same interleaved buffer: position starts at float 0, the
        // texture coordinate at float 2, and a 16-byte stride steps one corner.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(tex);
        // Four vertices as a strip give two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // After release the texture is gone, so a late callback returns without drawing.
        if (mSurfaceTexture == null) {
            return;
        }
        // Latches the newest decoded image into mTexture; this must run on the thread whose
        // context is current, which the handler passed in init ensures.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mMatrix);
        int[] size = new int[2];
        // The output surface size is read on every frame, so a resized view is followed without a
        // call to setSize.
        EGL14.eglQuerySurface(mDisplay, mEglSurface, EGL14.EGL_WIDTH, size, 0);
        EGL14.eglQuerySurface(mDisplay, mEglSurface, EGL14.EGL_HEIGHT, size, 1);
        GLES20.glViewport(0, 0, mWidth > 0 ? mWidth : size[0], mHeight > 0 ? mHeight : size[1]);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTex"), 1, false, mMatrix, 0);
        drawQuad(mProgram, mQuad);
        // In mode 0 with a callback every frame is captured; otherwise only a pending snapshot
        // request triggers capture.
        boolean record = mMode == 0 && mCaptureCallback != null;
        if (record || mSnapshotRequested) {
            // Cleared before capture, so one request gives at most one snapshot attempt even if
            // capture throws.
            mSnapshotRequested = false;
            if (mCaptureWidth <= 0 || mCaptureHeight <= 0) {
                setCaptureSize(size[0], size[1]);
            }
            try {
                TextureCapture capture = TextureCapture.getInstance();
                capture.setOnCaptureFrameListener(this);
                capture.setOnSnapshotListener(this);
                capture.setCaptureType(record ? TextureCapture.CAPTURE_TYPE_RECORD : TextureCapture.CAPTURE_TYPE_SNAPSHOT);
                // SurfaceTexture timestamps are in nanoseconds, so dividing by 1000 hands
                // microseconds to capture (33333333 ns becomes 33333). The screen draw's matrix
                // keeps the captured picture oriented the same way.
                capture.drawFrame(mTexture, mCaptureWidth, mCaptureHeight, 0, 0, mSurfaceTexture.getTimestamp() / 1000, mMatrix);
            } catch (Throwable e) {
                // Without the capture library the picture is still shown, only not captured.
                SinkLog.w(TAG, e);
            }
        }
        // Presents the frame on the output surface, after any capture and whether or not capture
        // threw.
        EGL14.eglSwapBuffers(mDisplay, mEglSurface);
    }

    @Override
    public void onCaptureFrame(ByteBuffer byteBuffer, int pixelFormat, int bufferSize, long pts) {
        if (mCaptureCallback != null) {
            // Reports the configured capture size rather than the buffer's, and drops pixelFormat
            // and bufferSize.
            mCaptureCallback.onCaptureFrame(byteBuffer, mCaptureWidth, mCaptureHeight, pts);
        }
    }

    @Override
    public void onSnapshot(int[] pixels, int stride, int width, int height) {
        if (mSnapshotCallback != null) {
            mSnapshotCallback.onSnapshot(pixels, stride, width, height);
        }
    }

    private void releaseGl() {
        // Each resource is checked before release, so this also works after an init that stopped
        // halfway.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from the thread before its surface and then the context itself
            // are destroyed.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mDisplay, mEglSurface);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglTerminate(mDisplay);
        }
        // Reset to the no-handle values so that a later init or release starts from a known state.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }
}
