// Stand-in for the SDK's native texture capture (the native methods of player.TextureCapture), which cannot
// be had here: a Robolectric shadow, registered like ShadowMirrorPlayer (shadows=..., instrumentedPackages=
// com.hpplay.sdk.sink.player). nativeStart keeps the capture size and type; nativeDraw reads the picture just
// drawn on the current GL surface back (glReadPixels, RGBA, at the capture size; GL's rows run bottom-up) and
// hands it on as the library does: in snapshot mode as ARGB pixels through onSnapshotFromNative, in record
// mode as an I420 (YUV) frame through onCaptureFrameFromNative.
package com.hpplay.sdk.sink.player;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(TextureCapture.class)
public class ShadowTextureCapture {
    @RealObject
    private TextureCapture capture;
    private int width;
    private int height;
    private int captureType;

    @Implementation
    protected void nativeInit() {
    }

    @Implementation
    protected int nativeStart(int width, int height, int captureType, boolean rgb2YuvUseGL) {
        this.width = width;
        this.height = height;
        this.captureType = captureType;
        return 0;
    }

    @Implementation
    protected int nativeStop() {
        width = 0;
        height = 0;
        return 0;
    }

    @Implementation
    protected int nativeDraw(int textureId, int format, int ijkType, long pts, float[] matrix) throws ReflectiveOperationException {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = ((height - 1 - y) * width + x) * 4;
                pixels[y * width + x] = (rgba.get(i + 3) & 0xff) << 24 | (rgba.get(i) & 0xff) << 16
                        | (rgba.get(i + 1) & 0xff) << 8 | (rgba.get(i + 2) & 0xff);
            }
        }
        if (captureType == TextureCapture.CAPTURE_TYPE_SNAPSHOT) {
            call("onSnapshotFromNative", new Class<?>[]{int[].class, int.class, int.class, int.class}, pixels, width, width, height);
            return 0;
        }
        ByteBuffer yuv = ByteBuffer.allocateDirect(width * height * 3 / 2);
        int u = width * height;
        int v = u + u / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = p >> 16 & 0xff;
                int g = p >> 8 & 0xff;
                int b = p & 0xff;
                yuv.put(y * width + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if (y % 2 == 0 && x % 2 == 0) {
                    int c = y / 2 * (width / 2) + x / 2;
                    yuv.put(u + c, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    yuv.put(v + c, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        call("onCaptureFrameFromNative", new Class<?>[]{ByteBuffer.class, int.class, int.class, long.class}, yuv, 0, yuv.capacity(), pts);
        return 0;
    }

    /** What the library calls back through JNI. */
    private void call(String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        Method method = TextureCapture.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(capture, args);
    }
}
