/*
 * Drives a native capture of rendered textures through one shared instance, whose constructor runs
 * nativeInit once. Callers set the capture type and the RGB-to-YUV flag, then call drawFrame for
 * each frame. drawFrame starts native capture lazily from the first frame's size, restarts it when
 * the size changes, and then passes the frame to nativeDraw. Results arrive through two private
 * callbacks that no Java code here calls, one with a ByteBuffer and one with an int array; each
 * counts the result and forwards it to the matching listener. Only getInstance is synchronized,
 * and the other fields are read and written without locking.
 */
package com.hpplay.sdk.sink.player;

import android.util.Log;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.nio.ByteBuffer;

public class TextureCapture {
    private static final String TAG = "opengl_TextureCapture";
    private static TextureCapture instance = null;
    public static final int CAPTURE_TYPE_RECORD = 0;
    public static final int CAPTURE_TYPE_SNAPSHOT = 1;
    /**
     * Zero width and height together mean capture has not started. stop resets both to zero, and
     * drawFrame checks them to decide whether to start.
     */
    private int mWidth;
    private int mHeight;
    private int mCaptureType;
    private int mDrawFrameCount;
    private int mCaptureFrameCount;
    private CaptureFrameListener mOnCaptureFrameListener;
    private SnapshotListener mOnSnapshotListener;
    private boolean mRgb2YuvUseGL;

    /**
     * Synchronized so that concurrent first calls cannot build two instances and run nativeInit
     * twice.
     */
    public synchronized static TextureCapture getInstance() {
        if (instance == null) {
            instance = new TextureCapture();
        }
        return instance;
    }

    private TextureCapture() {
        nativeInit();
    }

    public static boolean isSupported() {
        // Always returns true; the value is only logged.
        boolean mSupported = true;
        SinkLog.i(TAG, "isSupported=" + mSupported);
        return mSupported;
    }

    /**
     * Takes effect at the next start, including the one drawFrame triggers on its own.
     */
    public void setCaptureType(int captureType) {
        mCaptureType = captureType;
    }

    public void setRgb2YuvUseGL(boolean rgb2YuvUseGL) {
        mRgb2YuvUseGL = rgb2YuvUseGL;
    }

    public int start(int width, int height, int captureType, boolean rgb2YuvUseGL) {
        SinkLog.i(TAG, "start:" + width + "x" + height + " captureType=" + captureType + " rgb2YuvUseGL=" + rgb2YuvUseGL);
        mWidth = width;
        mHeight = height;
        mCaptureType = captureType;
        mDrawFrameCount = 0;
        mCaptureFrameCount = 0;
        return nativeStart(mWidth, mHeight, mCaptureType, rgb2YuvUseGL);
    }

    public int stop() {
        SinkLog.i(TAG, "stop: mDrawFrameCount=" + mDrawFrameCount + " mCaptureFrameCount=" + mCaptureFrameCount);
        mWidth = 0;
        mHeight = 0;
        mDrawFrameCount = 0;
        mCaptureFrameCount = 0;
        return nativeStop();
    }

    public int drawFrame(int mTextureId, int width, int height, int mIjkType, int msg, long pts, float[] matrix) {
        // Example: with 0x0 stored, a 1920x1080 frame starts capture at that size. A later
        // 1280x720 frame stops capture and restarts it, which also zeroes both counters.
        if (mWidth == 0 && mHeight == 0) {
            start(width, height, mCaptureType, mRgb2YuvUseGL);
        } else if (mWidth != width || mHeight != height) {
            SinkLog.i(TAG, "size changed: " + mWidth + "x" + mHeight + " -> " + width + "x" + height);
            stop();
            start(width, height, mCaptureType, mRgb2YuvUseGL);
        }
        // A negative texture id is still passed to nativeDraw, but it is not counted as a drawn
        // frame.
        if (mTextureId >= 0) {
            mDrawFrameCount++;
        }
        int ret = nativeDraw(mTextureId, mIjkType, msg, pts, matrix);
        return ret;
    }

    public void setOnCaptureFrameListener(CaptureFrameListener listener) {
        mOnCaptureFrameListener = listener;
    }

    public void setOnSnapshotListener(SnapshotListener listener) {
        mOnSnapshotListener = listener;
    }

    @SuppressWarnings("unused")
    private void onCaptureFrameFromNative(ByteBuffer byteBuffer, int pixmtFormat, int bufferSize, long pist) {
        mCaptureFrameCount++;
        if (mOnCaptureFrameListener != null) {
            mOnCaptureFrameListener.onCaptureFrame(byteBuffer, pixmtFormat, bufferSize, pist);
        }
        // Rewound after the listener returns, with or without a listener, so the buffer's position
        // is back at zero for the next use.
        byteBuffer.rewind();
    }

    @SuppressWarnings("unused")
    private void onSnapshotFromNative(int[] data, int stride, int width, int height) {
        Log.i(TAG, "onSnapshotFromNative stride=" + stride + " width=" + width + " height=" + height);
        // Snapshots share the counter used for recorded frames.
        mCaptureFrameCount++;
        if (mOnSnapshotListener != null) {
            mOnSnapshotListener.onSnapshot(data, stride, width, height);
        }
    }

    private native void nativeInit();

    private native int nativeStart(int width, int height, int captureType, boolean rgb2YuvUseGL);

    private native int nativeStop();

    private native int nativeDraw(int mTextureId, int fromalType, int mIjkType, long pts, float[] matrix);
}
