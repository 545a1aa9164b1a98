/*
 * Looks the method up by reflection on every call. Any failure, whether the method is missing or
 * invoke throws, falls back to decomposing the matrix.
 */
package com.hpplay.sdk.sink.util.animation;

import android.graphics.Matrix;
import android.view.SurfaceView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Applies a transform to a SurfaceView: through the vendor's setTransform(Matrix) when the
 * platform's SurfaceView has one, else as the view's rotation and scale.
 */
public class SurfaceTransformHelper {
    private static final String TAG = "SurfaceTransformHelper";

    public static void setTransform(SurfaceView view, Matrix matrix) {
        try {
            SurfaceView.class.getMethod("setTransform", Matrix.class).invoke(view, matrix);
            return;
        } catch (Exception e) {
            SinkLog.i(TAG, "setTransform not supported, use view properties");
        }
        float[] v = new float[9];
        matrix.getValues(v);
        // The scales are the lengths of the matrix's two columns, and the rotation is the angle of
        // the first column. E.g. a 90° turn at scale 2 has MSCALE_X 0, MSKEW_Y 2 and MSKEW_X -2,
        // giving scales 2 and 2 and rotation 90. Translation is not applied.
        float scaleX = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        float scaleY = (float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setRotation((float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
    }
}
