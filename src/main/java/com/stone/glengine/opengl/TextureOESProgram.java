/*
 * Renders frames from a SurfaceTexture onto a full-screen quad through an external-OES shader
 * program, and hands out that SurfaceTexture and a Surface wrapping it as the input for producers.
 * Each frame callback raises a pending count and notifies the listener; draw() or skipFrame() then
 * latch every pending frame with updateTexImage while holding the lock on this object. The
 * position, flip, rotation, scale and crop setters store their value and rebuild the MVP matrix.
 * draw() uploads that matrix with the SurfaceTexture's texture transform, and construction and
 * drawing both need a current GL context.
 */
package com.stone.glengine.opengl;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.stone.glengine.utils.GLUtil;

import java.util.HashMap;

public class TextureOESProgram extends ShaderProgram implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Positions go through uMVPMatrix, and texture coordinates go through uSTMatrix, which draw()
     * fills from the SurfaceTexture so the sampled region follows the producer.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uSTMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying highp vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "gl_Position = uMVPMatrix * aPosition;\n"
                    + "vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" + "}\n";
    /**
     * samplerExternalOES, enabled by the GL_OES_EGL_image_external extension, is needed to read a
     * texture bound to GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying highp vec2 vTextureCoord;\n"
                    + "uniform lowp samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" + "}\n";

    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Four vertices: (-1,1) with UV (0,1), (1,1) with (1,1), (-1,-1) with (0,0), (1,-1) with
     * (1,0); drawn in this order as a triangle strip they cover the whole clip square.
     */
    private static final float[] VERTICES_DATA = { // X, Y, Z, U, V
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, -1.0f, -1.0f,
            0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
    };

    private static final int VERTICES_DATA_POS_SIZE = 3;
    private static final int VERTICES_DATA_UV_SIZE = 2;
    /**
     * One vertex spans (3 + 2) * 4 = 20 bytes, and its UV starts after the three position floats,
     * at byte 12.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES =
            (VERTICES_DATA_POS_SIZE + VERTICES_DATA_UV_SIZE) * FLOAT_SIZE_BYTES;
    private static final int VERTICES_DATA_POS_OFFSET = 0 * FLOAT_SIZE_BYTES;
    private static final int VERTICES_DATA_UV_OFFSET =
            VERTICES_DATA_POS_OFFSET + VERTICES_DATA_POS_SIZE * FLOAT_SIZE_BYTES;

    static final String DEFAULT_UNIFORM_SAMPLER = "sTexture";

    /**
     * As a field initializer this uploads the vertices during construction, so a GL context must
     * be current on the constructing thread.
     */
    private int mVertexBufferName = GLUtil.createBuffer(VERTICES_DATA);

    private final HashMap<String, Integer> handleMap = new HashMap<>();
    private SurfaceTexture mInputTexture;
    private Surface mSurface;
    private int mInputTexName;
    private OnTextureFrameAvailableListener mListener;

    private int mX = 0;
    private int mY = 0;
    private boolean mFlipX = false;
    private boolean mFlipY = false;
    private int mRotation = 0;
    private RectF mCropRectF = null;
    private float mScaleX = 1;
    private float mScaleY = 1;
    /**
     * View, model and projection are never changed from identity in this class, so only the scale,
     * flip, rotation, translation and crop steps shape the MVP matrix.
     */
    private float[] mMvpMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];

    private float[] mStMatrix = new float[16];

    protected float mAspectRatio = 0.5f;
    private int mScaleType;
    /**
     * Frames signalled by onFrameAvailable versus frames latched by updateTexImage; their
     * difference is the number still queued.
     */
    private int mTexImageShouldCount = 0;
    private int mTexImageUpdatedCount = 0;

    public TextureOESProgram(Context context, int width, int height, OnTextureFrameAvailableListener listener) {
        this(context, width, height, listener, null);
    }

    public TextureOESProgram(Context context, int width, int height, OnTextureFrameAvailableListener listener, Handler handler) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER, width, height);
        Matrix.setIdentityM(mStMatrix, 0);
        Matrix.setIdentityM(mMvpMatrix, 0);
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);

        // Looking up all five names here fills the cache, and a missing name throws at
        // construction rather than inside draw().
        getHandle("aPosition");
        getHandle("aTextureCoord");
        getHandle("sTexture");
        getHandle("uMVPMatrix");
        getHandle("uSTMatrix");
        mInputTexName = ShaderHelper.getExternalOESTextureID();
        mInputTexture = new SurfaceTexture(mInputTexName);
        mInputTexture.setDefaultBufferSize(width, height);
        mListener = listener;
        mInputTexture.setOnFrameAvailableListener(this, handler);
        mSurface = new Surface(mInputTexture);
    }

    /**
     * draw() and skipFrame() dereference mInputTexture, so neither may run after this.
     */
    @Override
    public void release() {
        GLUtil.releaseBuffer(mVertexBufferName);
        mVertexBufferName = 0;

        mInputTexture.release();
        mInputTexture = null;
        mSurface.release();
        mSurface = null;

        mInputTexName = 0;
        handleMap.clear();
    }

    /**
     * Fits the content inside the view with its aspect ratio kept, e.g. view 1080x1920 and content
     * 1920x1080 give scale min(0.5625, 1.778) = 0.5625 and a fitted size of 1080x607.5.
     */
    public void centerView(int viewWidth, int viewHeight){
        float sx = (float)viewWidth / mWidth;
        float sy = (float)viewHeight / mHeight;
        float scale = Math.min(sx, sy);
        float newWidth = scale * mWidth;
        float newHeight = scale * mHeight;

        Log.d("OES", "centerView " + viewWidth + ", " + viewHeight + " video " + mWidth + ", " + mHeight + " " + String.format("%f", scale));
        // The fitted size as fractions of the view, here 1 and 607.5 / 1920 = 0.316, which scale()
        // applies to the full-screen quad to letterbox it.
        sx = newWidth / viewWidth;
        sy = newHeight / viewHeight;
        Log.d("OES", "centerView " + newWidth + ", " + newHeight + " " + String.format("%f, %f", sx, sy));
        scale(sx, sy);
    }

    @Override
    public void updateSize(int width, int height) {
        if (mWidth == width && mHeight == height)
            return;
        mWidth = width;
        mHeight = height;
        updateMatrix();
    }

    public void flip(boolean flipX, boolean flipY) {
        if (mFlipX == flipX && mFlipY == flipY)
            return;

        mFlipX = flipX;
        mFlipY = flipY;
        updateMatrix();
    }

    public void setLocation(int x, int y) {
        if (x == mX && y == mY)
            return;
        mX = x;
        mY = y;
        updateMatrix();
    }

    public void setRotation(int rotation) {
        if (rotation == mRotation)
            return;
        mRotation = rotation;
        updateMatrix();
    }

    /**
     * Has no equality check, so every call rebuilds the matrix; null turns cropping off.
     */
    public void setCrop(RectF rect) {
        mCropRectF = rect;
        updateMatrix();
    }

    public void scale(float x, float y) {
        if (x == mScaleX && y == mScaleY)
            return;

        mScaleX = x;
        mScaleY = y;
        updateMatrix();
    }

    public SurfaceTexture getInputTexture() {
        return mInputTexture;
    }

    public Surface getInputSurface() {
        return mSurface;
    }

    /**
     * scaleM, rotateM and translateM each multiply on the right, so a vertex is translated first
     * and then rotated, flipped and scaled, which means the translation is itself rotated and
     * scaled.
     */
    private void updateMatrix() {
        Matrix.setIdentityM(mMvpMatrix, 0);

        Matrix.multiplyMM(mMvpMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);

        Matrix.multiplyMM(mMvpMatrix, 0, mProjectionMatrix, 0, mMvpMatrix, 0);

        if (mScaleX != 0 || mScaleY != 0) {
            Matrix.scaleM(mMvpMatrix, 0, mScaleX, mScaleY, 1);
        }
        if (mFlipX || mFlipY) {
            // A flip is a scale by -1, e.g. flipX alone mirrors the quad across the y axis.
            Matrix.scaleM(mMvpMatrix, 0, mFlipX ? -1f : 1f, mFlipY ? -1f : 1f, 1);
        }

        if (mRotation != 0) {
            Matrix.rotateM(mMvpMatrix, 0, mRotation, 0.0f, 0.0f, 1.0f);
        }

        if (mX != 0 || mY != 0) {
            Matrix.translateM(mMvpMatrix, 0, transformTextureX(mX), transformTextureY(mY), 0.0f);
        }

        // Crop edges are pixels turned into fractions of the content size, passed as left, top,
        // bottom, right; left 480 on a 1920-wide frame becomes 0.25.
        if (mCropRectF != null) {
            crop(mMvpMatrix,
                    mCropRectF.left / mWidth,
                    mCropRectF.top / mHeight,
                    mCropRectF.bottom / mHeight,
                    mCropRectF.right / mWidth);
        }
    }

    /**
     * Latches pending frames without drawing, leaving only the newest in the texture;
     * updateTexImage needs the GL context that owns the texture.
     */
    public void skipFrame() {
        synchronized (TextureOESProgram.this){
            while (mTexImageUpdatedCount != mTexImageShouldCount) {
                mTexImageUpdatedCount++;
                mInputTexture.updateTexImage();
            }
        }
    }

    /**
     * Three queued frames are all latched first, so only the last is shown.
     */
    public void draw() {
        synchronized (TextureOESProgram.this){
            while (mTexImageUpdatedCount != mTexImageShouldCount) {
                mTexImageUpdatedCount++;
                mInputTexture.updateTexImage();
            }
        }
        mInputTexture.getTransformMatrix(mStMatrix);
        useProgram();

        GLES20.glUniformMatrix4fv(getHandle("uMVPMatrix"), 1, false, mMvpMatrix, 0);
        GLES20.glUniformMatrix4fv(getHandle("uSTMatrix"), 1, false, mStMatrix, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferName);
        GLES20.glEnableVertexAttribArray(getHandle("aPosition"));
        GLES20.glVertexAttribPointer(getHandle("aPosition"), VERTICES_DATA_POS_SIZE,
                GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_POS_OFFSET);
        GLES20.glEnableVertexAttribArray(getHandle("aTextureCoord"));
        GLES20.glVertexAttribPointer(getHandle("aTextureCoord"), VERTICES_DATA_UV_SIZE,
                GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_UV_OFFSET);

        // The sampler uniform is set to 0 to match the texture unit the external texture is bound
        // on.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mInputTexName);
        GLES20.glUniform1i(getHandle("sTexture"), 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(getHandle("aPosition"));
        GLES20.glDisableVertexAttribArray(getHandle("aTextureCoord"));

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    //cache the handle if exist, throw IllegalStateException if not found
    private int getHandle(String name) {
        Integer value = handleMap.get(name);
        if (null != value) {
            return value;
        }

        // A name is tried as an attribute first, then as a uniform; -1 from both means the linked
        // program has neither.
        int location = GLES20.glGetAttribLocation(mProgram, name);
        if (location == -1) {
            location = GLES20.glGetUniformLocation(mProgram, name);
        }
        if (location != -1) {
            handleMap.put(name, location);
            return location;
        } else {
            throw new IllegalStateException("Could not get attrib or uniform location for " + name);
        }
    }

    /**
     * Counts one more frame for draw() or skipFrame() to catch up to, then passes this program to
     * the listener.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mTexImageShouldCount++;
        mListener.onFrameAvailable(this);
    }

    public interface OnTextureFrameAvailableListener {
        void onFrameAvailable(TextureOESProgram texture);
    }
}
