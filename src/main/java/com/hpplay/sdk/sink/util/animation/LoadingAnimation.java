/*
 * Turns the loading indicator to a target angle with a linear property animation. It shrinks the
 * indicator to 0.8 when the angle leaves it sideways and restores full size when it is upright or
 * upside down.
 */
package com.hpplay.sdk.sink.util.animation;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.business.UiSession;

/**
 * LoadingView的渐变效果
 * adjust loadingView
 */
public class LoadingAnimation {
    private static final String TAG = "LoadingAnimation";

    public void animateRotation(long duration, float angle) {
        View loadingView = UiSession.getInstance().getLoadingView();
        if (loadingView != null) {
            // Folds any angle, whether negative or past 360, into quadrant 0-3. For example, -90 %
            // 360 = -90, plus 360 gives 270, % 360 stays 270, and / 90 gives 3.
            int quadrant = (((int) angle % 360) + 360) % 360 / 90;
            float scale = getScaleFactor(loadingView, quadrant);
            applyAnimation(loadingView, duration, angle, scale);
        }
    }

    private float getScaleFactor(View loadingView, int quadrant) {
        float scale = 1f;

        switch (quadrant) {
            case 1:
            case 3:
                scale = 0.8f;
                break;
            case 0:
            case 2:
                scale = 1f;
                break;
        }
        return scale;
    }

    private void applyAnimation(View loadingView, long duration, float angle, float scale) {
        if (loadingView != null) {
            loadingView.clearAnimation();
            // Rotation and scale are absolute targets, so repeating a call with the same angle
            // leaves the view where it is.
            loadingView.animate()
                    .rotation(angle)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(duration)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
    }
}
