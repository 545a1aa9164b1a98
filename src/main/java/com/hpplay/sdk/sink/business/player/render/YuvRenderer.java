/*
 * All GL work happens on the GL thread. onSurfaceCreated builds the shader program, the quad
 * buffer and three textures, and onDrawFrame uploads the latest frame and draws it. The decoding
 * side only calls setVideoSize and render; render swaps in the frame under a lock and requests one
 * draw, since the view draws only on request. ready follows the SurfaceHolder callbacks and is
 * what isReady reports.
 */
package com.hpplay.sdk.sink.business.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.hpplay.sdk.sink.player.GlSurfaceRenderer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames handed over by the mirror player (software decode) with GL: the three planes
 * go into luminance textures and a shader turns them into RGB.
 */
public class YuvRenderer extends RenderSurface implements GLSurfaceView.Renderer {
    private static final String TAG = "YuvRenderer";
    private static final String VERTEX = "attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
            + "void main(){gl_Position=aPos;vTex=aTex;}";
    /**
     * Subtracting 0.5 centres U and V at zero before the YUV-to-RGB mix; Y is used as it is.
     */
    private static final String FRAGMENT = "precision mediump float;varying vec2 vTex;"
            + "uniform sampler2D sY;uniform sampler2D sU;uniform sampler2D sV;void main(){"
            + "float y=texture2D(sY,vTex).r;float u=texture2D(sU,vTex).r-0.5;float v=texture2D(sV,vTex).r-0.5;"
            + "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";
    /**
     * Four corners, each given as x, y and then texture u, v; v is 1 at the bottom edge, so the
     * first row of the frame is drawn at the top.
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};
    private final GLSurfaceView mView;
    private final int[] mTextures = new int[3];
    private FloatBuffer mQuad;
    private int mProgram;
    private int mVideoWidth;
    private int mVideoHeight;
    private byte[] mFrame;
    boolean ready;

    public YuvRenderer(Context context, OutParameters parameters) {
        super(context, parameters);
        mView = new GLSurfaceView(context);
        // Must come before setRenderer, as GLSurfaceView requires, to get the OpenGL ES 2.0
        // context the shaders need.
        mView.setEGLContextClientVersion(2);
        mView.setRenderer(this);
        // There is no continuous loop: a draw happens only when render calls requestRender.
        mView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                ready = true;
                if (mRenderListener != null) {
                    mRenderListener.surfaceCreated(YuvRenderer.this);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                ready = false;
                if (mRenderListener != null) {
                    mRenderListener.surfaceDestroyed(YuvRenderer.this);
                }
            }
        });
    }

    public void setVideoSize(int width, int height) {
        SinkLog.i(TAG, "setVideoSize " + width + "x" + height);
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Takes one I420 frame of the current video size and draws it on the next GL pass.
     */
    public void render(byte[] frame) {
        // render runs on the caller's thread and onDrawFrame runs on the GL thread; the lock hands
        // the array across, and a newer frame simply replaces one not yet drawn.
        synchronized (this) {
            mFrame = frame;
        }
        mView.requestRender();
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Frames arrive through render(), so no decoder surface is handed out.
     */
    @Override
    public Surface getSurface(int protocol) {
        return null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void release() {
        synchronized (this) {
            mFrame = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs for every new GL context, so the program, buffer and textures are rebuilt whenever
        // the surface is recreated.
        mProgram = GlSurfaceRenderer.program(VERTEX, FRAGMENT);
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD);
        GLES20.glGenTextures(3, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering without mipmaps, plus edge clamping, is what OpenGL ES 2.0 allows
            // for textures whose sizes are not powers of two, such as 1280x720.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        byte[] frame;
        synchronized (this) {
            frame = mFrame;
        }
        int w = mVideoWidth;
        int h = mVideoHeight;
        // Skips the draw until a frame and a size exist and the frame is big enough; at 1280x720
        // it needs 1280*720*3/2 = 1382400 bytes.
        if (frame == null || w <= 0 || h <= 0 || frame.length < w * h * 3 / 2) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        // Byte alignment lets rows of any width upload without padding, such as the 683-byte
        // chroma rows of a video 1366 pixels wide.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        String[] names = {"sY", "sU", "sV"};
        // I420 stores Y, then U, then V; at 1280x720, U starts at 921600 and V at 921600 + 230400
        // = 1152000.
        int[] offsets = {0, w * h, w * h * 5 / 4};
        for (int i = 0; i < 3; i++) {
            // Chroma planes are half size in each direction: 640x360 for a 1280x720 frame.
            int pw = i == 0 ? w : w / 2;
            int ph = i == 0 ? h : h / 2;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0, GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offsets[i], pw * ph));
            // Points sampler i at texture unit i, matching the glActiveTexture call above.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, names[i]), i);
        }
        GlSurfaceRenderer.drawQuad(mProgram, mQuad);
    }
}
