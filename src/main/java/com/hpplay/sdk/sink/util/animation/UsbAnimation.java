/*
 * Rotates a view to an absolute angle while animating its scale and horizontal translation, sized
 * so the content fits the screen after a quarter turn. setContentSize records the content's long
 * and short sides. Each rotate reads the current screen size from SinkUtils, computes the
 * transform and starts the animation.
 */
package com.hpplay.sdk.sink.util.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class UsbAnimation {
    private static final String TAG = "UsbAnimation";
    private View view;
    private float screenShort, screenLong;
    private float contentShort, contentLong;
    private Context context;

    public UsbAnimation(Context context) {
        this.context = context;
    }

    public void setView(View mView) {
        this.view = mView;

    }

    public void setContentSize(float width, float height) {
        contentLong = Math.max(width, height);
        contentShort = Math.min(width, height);
    }

    private float[] computeTransform(int angle) {
        float scaleX, scaleY, translationX;
        // Screen sides are re-read on every call, so a change of screen size is picked up at the
        // next rotate.
        screenLong = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
        screenShort = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);

        float screenRatio = screenLong / screenShort;
        float showRatio = contentLong / contentShort;
        // Half the gap between the screen's long side and the content's short side, e.g. (1920 −
        // 1080)/2 = 420.
        translationX = (screenLong - contentShort) / 2;
        // Multiples of 180 keep scale 1. Otherwise, on a 1920x1080 screen (ratio 1.78), content of
        // 1080x2400 (ratio 2.22) gets 1920/2400 = 0.8, while 1080x1920 content (ratio 1.78, not
        // smaller) gets its own ratio of 1.78.
        if (angle % 180 == 0) {
            scaleX = 1f;
            scaleY = 1f;
        } else {
            if (screenRatio < showRatio) {
                scaleY = screenLong / contentLong;
            } else {
                scaleY = contentLong / contentShort;
            }
            scaleX = scaleY;
        }
        return new float[]{scaleX, scaleY, translationX};
    }

    public void rotate(int angle, long delay) {
        SinkLog.i(TAG, "rotate " + angle);
        float tempResult[];
        if (angle % 2 == 0) {
            tempResult = computeTransform(angle);
        } else {
            tempResult = computeTransform(angle);
        }
        animateTo(delay, angle, tempResult[0], tempResult[1], tempResult[2]);
    }

    private void animateTo(long delay, float angle, float scaleX, float scaleY, float centerX) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        // All four animators start from the view's current values and run together for delay ms on
        // a linear curve; translationX starts from getX.
        ObjectAnimator animatorR = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), angle);
        ObjectAnimator animatorSx = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), scaleX);
        ObjectAnimator animatorSy = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), scaleY);
        ObjectAnimator animatorCx = ObjectAnimator.ofFloat(view, "translationX", view.getX(), centerX);
        animatorSet.playTogether(animatorR, animatorSx, animatorSy, animatorCx);
        animatorSet.setDuration(delay);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new RotateAnimatorListener(this));
        animatorSet.start();
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
