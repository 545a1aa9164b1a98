/*
 * Turns and resizes a SurfaceView's picture through a matrix for a given rotation. The size moves
 * linearly between the landscape-fitted and the portrait-fitted video sizes. rotateSurfaceView
 * folds the angle, gets per-axis factors from calculateScale, scales and then rotates about a
 * fixed pivot, and passes the matrix to SurfaceTransformHelper. getDisplaySize and
 * calculateOriginalSize fit a video into the screen according to the stored display mode.
 */
package com.hpplay.sdk.sink.util.animation;

import android.content.Context;
import android.graphics.Matrix;
import android.view.SurfaceView;
import android.view.View;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class SurfaceScaleHelper {
    private static final String TAG = "TvScale";

    public static void rotateSurfaceView(View surfaceView, float rotation, Context context, int videoWidth, int videoHeight) {
        // A zero or negative video side skips the transform entirely, so no scale is derived from
        // an empty size.
        if (videoWidth > 0 && videoHeight > 0) {
            SinkLog.i(TAG, "rotateSurfaceView new test 1 " + rotation);
            // Angles above 90 become their distance from 360: 270 gives 90, 350 gives 10 and 450
            // gives 90.
            if (rotation > 90){
                rotation = Math.abs(360f - rotation);
            }

            SinkLog.i(TAG, "rotateSurfaceView new test 2 " + rotation);
            // Only an angle more than 2 degrees off upright changes the holder type.
            if (!isUpright(rotation)) {
                ((SurfaceView) surfaceView).getHolder().setType(255);
            }
            Matrix matrix = new Matrix();
            matrix.reset();
            float[] scale = calculateScale(context, videoWidth, videoHeight, rotation);
            SinkLog.i(TAG, "rotateSurfaceView scale: " + scale[0] + "/" + scale[1]);
            // Scaling comes first and rotation second, both about (960, 540), so the picture is
            // resized along its own axes and then turned. Swapping the two calls would stretch the
            // turned picture along the screen axes instead.
            matrix.postScale(scale[0], scale[1], 1920 >> 1, 1080 >> 1);
            matrix.postRotate(rotation, 1920 >> 1, 1080 >> 1);
            SinkLog.i(TAG, "rotateSurfaceView rotation: " + rotation);
            SurfaceTransformHelper.setTransform((SurfaceView) surfaceView, matrix);
        } else {
            SinkLog.i(TAG, "rotateSurfaceView ignore " + videoWidth + "/" + videoHeight);
        }
    }

    /**
     * 角度是否接近正向（0°，误差2°以内）
     */
    private static boolean isUpright(float rotation) {
        rotation = rotation % 360;
        if (rotation < 180) {
            rotation += 360;
        }

        return Math.abs(rotation - 360) <= 2;
    }

    /**
     * 计算电视画面缩放比例
     * 手机渐变角度范围[-90, 90],在0-放大到最大的90；在0-缩小到最小的-90；
     */
    private static float[] calculateScale(Context context, int videoWidth, int videoHeight, float rotation) {
        SinkLog.i(TAG, "calculateScale ");
        // trace电视翻转为竖屏，手机翻转为横屏时的宽高
        int[] oldSize = SinkUtils.calculateDisplaySize(false, videoWidth, videoHeight, null);
        SinkLog.i(TAG, "calculateScale oldSize:" + oldSize[0] + "/" + oldSize[1]);
        // trace电视旋转为竖屏，手机翻转为横屏时的宽高
        int[] newSize = getDisplaySize(true, videoWidth, videoHeight, null);
        SinkLog.i(TAG, "calculateScale newSize:" + newSize[0] + "/" + newSize[1]);
        // 宽高的变化步进值
        float xStep = (newSize[0] - oldSize[0]) / 90f;
        float yStep = (newSize[1] - oldSize[1]) / 90f;
        SinkLog.i(TAG, "calculateScale step:" + xStep + "/" + yStep);
        // 按步进增长的宽高
        float x = (int) (xStep * rotation + oldSize[0]);
        float y = (int) (oldSize[1] + yStep * rotation);
        SinkLog.i(TAG, "calculateScale temp:" + x + "/" + y );
        return new float[]{x / (float) 1920, y / (float) 1080};
    }

    /**
     * Returns null when both sides are zero or negative, or when the mode is not 0, 1 or 2. In
     * portrait, longSide holds the smaller screen dimension, so screenRatio falls below 1 (for
     * example 1080 / 1920 = 0.5625) and the same fitting yields a tall box.
     */
    public static int[] getDisplaySize(boolean portrait, int width, int height, OutParameters outParameters) {
        int[] size = null;
        if (width > 0 || height > 0) {
            int mode = Preference.getInstance().getDisplayMode();
            // Cast type 2 or an ad forces mode 0, whatever the stored preference is.
            if (outParameters != null && (outParameters.castType == 2 || outParameters.isAD)) {
                mode = 0;
            }
            boolean isLandscapeScreen = !portrait;
            int longSide;
            int shortSide;
            if (isLandscapeScreen) { // 横屏设备
                longSide = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
                shortSide = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
            } else { // 竖屏设备
                longSide = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
                shortSide = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
            }

            float screenRatio = (float) longSide / shortSide;
            // Float division, so a zero height that passes the guard gives Infinity rather than an
            // exception.
            float ratio = (float) width / height;
            int newW;
            int newH;
            switch (mode) {
                case 0: // 原始比例
                    SinkLog.d(TAG, "DISPLAY_MODE_ORIGINAL");
                    size = calculateOriginalSize(ratio, screenRatio, longSide, shortSide);
                    break;
                case 1: // 全屏
                    SinkLog.i(TAG, "DISPLAY_MODE_FULLSCREEN: width " + longSide + "  height = " + shortSide);
                    size = new int[]{longSide, shortSide};
                    break;
                case 2: // 最大裁切
                    SinkLog.d(TAG, "DISPLAY_MODE_PORTRAIT_CROP_BOTTOM");
                    if (isLandscapeScreen) {
                        size = calculateOriginalSize(ratio, screenRatio, longSide, shortSide);
                    } else {
                        // Portrait crop fills the narrow dimension with the video width and lets
                        // the height run over. For example, 1080 with a 16/9 ratio gives a height
                        // of 607.
                        newW = longSide;
                        newH = (int) (newW / ratio);
                        size = new int[]{newW, newH};
                    }
                    break;
                default:
                    SinkLog.w(TAG, "never be here: " + mode);
                    break;
            }
        }
        return size;
    }

    /**
     * A video narrower than the screen ratio fills the short side; otherwise it fills the long
     * side. Example on 1920x1080 with a 9:16 video: 0.5625 < 1.778, so width = (int)(1080 *
     * 0.5625) = 607 and height = 1080.
     */
    private static int[] calculateOriginalSize(float ratio, float screenRatio, int longSide, int shortSide) {
        int newH;
        int newW;
        if (ratio < screenRatio) {
            newW = (int) (shortSide * ratio);
            newH = shortSide;
        } else {
            newH = (int) (longSide / ratio);
            newW = longSide;
        }
        SinkLog.i(TAG, "DISPLAY_MODE_ORIGINAL:" + newW + ":" + newH + "      " + longSide + ":" + shortSide);
        return new int[]{newW, newH};
    }
}
