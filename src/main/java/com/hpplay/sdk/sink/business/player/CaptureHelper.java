/*
 * Takes throttled JPEG snapshots of a GL renderer's frames and delivers them to the session's
 * snapshot listener. captureFrame sizes the capture from the stored video size and free heap and
 * asks the renderer for a frame; the renderer then calls onSnapshot with pixels, which become a
 * bitmap, are compressed and handed over. setRenderer must run before captureFrame does anything,
 * and setSize should come first, since a zero size is reported as a failure.
 */
package com.hpplay.sdk.sink.business.player;

import android.graphics.Bitmap;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.player.GlSurfaceRenderer;
import com.hpplay.sdk.sink.player.SnapshotCallback;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayOutputStream;

public class CaptureHelper implements SnapshotCallback {
    private final String TAG = "SnapShotTask";
    private GlSurfaceRenderer player;
    private ISnapShotListener listener;
    /**
     * Time of the last accepted request; -1 lets the first call through.
     */
    private long lastSnapTime = -1;
    private int width = 0; // 视频尺寸
    private int height = 0;

    public CaptureHelper() {
        this.listener = Session.getInstance().snapShotListener;
    }

    /**
     * Returns -1 when no renderer is set or less than 5000 ms passed since the last accepted call;
     * otherwise 0, even when a failure was reported, because results arrive through the listener
     * (3 with bytes, 4 or 5 with null).
     */
    public int captureFrame() {
        int result = -1;
        if (player != null && System.currentTimeMillis() - lastSnapTime >= 5 * 1000) {
            lastSnapTime = System.currentTimeMillis();
            int scaleFactor = calculateScale(width, height);
            // A negative scale means the size is unset or the heap is too small; that is reported
            // as 4 without requesting a frame.
            if (scaleFactor < 1) {
                if (listener != null) {
                    SinkLog.w(TAG, "snapShot this is no valid memory");
                    listener.onSnapShot(4, null);
                }
            } else {
                player.setCaptureSize(width / scaleFactor, height / scaleFactor);
                if (!player.requestFrame() && listener != null) {
                    listener.onSnapShot(5, null);
                }
            }
            result = 0;
        }
        return result;
    }

    public int getPosition() {
        return captureFrame();
    }

    /**
     * Dereferences the argument, so it must not be null; registering this object as callback is
     * what routes frames to onSnapshot.
     */
    public void setRenderer(GlSurfaceRenderer surfaceRenderer) {
        this.player = surfaceRenderer;
        this.player.setSnapshotListener(this);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSnapshot(int[] pixels, int stride, int width, int height) {
        // Heap headroom: maximum heap minus committed heap plus the free part of what is
        // committed.
        long allocatedMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()
                + Runtime.getRuntime().freeMemory();
        long requiredMemory = width * height * 4; // 假设4字节每像素
        if (allocatedMemory <= requiredMemory) {
            SinkLog.w(TAG, "onSnapshot this is no enough memory " + allocatedMemory);
            if (listener != null) {
                listener.onSnapShot(4, null);
            }
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, stride, width, height, Bitmap.Config.RGB_565);
        if (bitmap == null) {
            SinkLog.w(TAG, "onSnapshot create bitmap failed");
            if (listener != null) {
                listener.onSnapShot(4, null);
            }
            return;
        }
        // Re-read so the bytes go to whichever listener the session holds now.
        listener = Session.getInstance().snapShotListener;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        if (imageBytes.length > 0) {
            if (listener != null) {
                listener.onSnapShot(3, imageBytes);
            }
        } else {
            if (listener != null) {
                listener.onSnapShot(4, null);
            }
        }
        bitmap.recycle();
        try {
            outputStream.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Doubles scaleSize until width*height*4/scaleSize falls below maxSize. The first guard also
     * bounds the recursion, since with maxSize above width+height the quotient eventually drops
     * low enough. Example: 1920x1080 needs 8294400; with maxSize 4194304, scale 1 fails and scale
     * 2 gives 4147200, so 2 is returned.
     */
    private int findScale(long maxSize, int width, int height, int scaleSize) {
        if (maxSize <= width + height || width <= 0 || height <= 0) {
            return -1;
        }
        if (width * height * 4 / scaleSize < maxSize) {
            return scaleSize;
        }
        return findScale(maxSize, width, height, scaleSize * 2);
    }

    /**
     * Headroom is measured on every call, so the scale can change between captures as the heap
     * fills.
     */
    private int calculateScale(int width, int height) {
        long allocatedMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()
                + Runtime.getRuntime().freeMemory();
        SinkLog.i(TAG, "onSnapshot memory: " + allocatedMemory);
        return findScale(allocatedMemory / 8, width, height, 1); // 只使用可用内存的1/8
    }
}
