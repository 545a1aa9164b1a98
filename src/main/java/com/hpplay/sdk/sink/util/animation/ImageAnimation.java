/*
 * Scales and rotates a view that shows mirrored content. zoomIn and zoomOut change both axes by 5
 * % per call within fixed limits. rotate snaps the current rotation to a multiple of 90°, adds the
 * requested angle and animates rotation and scale together. The target scale comes from
 * SinkUtils.calculateDisplaySize, using the sizes recorded by setDisplaySize, the screen
 * orientation and the OutParameters passed to rotate, so setView and setDisplaySize must run
 * first. Every scale change is also passed to the inherited setScale(float, float), and
 * LogoAnimation is told about each rotation.
 */
package com.hpplay.sdk.sink.util.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class ImageAnimation extends AbstractRotateAnimation {
    private static final String TAG3 = "ImageAnimation";
    private static final float ZOOM_IN_STEP = 0.05f;
    private static final float MAX_SCALE = 5.0f;
    private static final float MIN_SCALE = 0.1f;
    public static final int MIN_ANGLE = -90;
    public static final int MAX_ANGLE = 90;
    private View view;
    private float shortSide;
    private float longSide;
    private Context context;
    private float displayWidth, displayHeight;
    private OutParameters outParameters;
    private LogoAnimation notifier;

    public ImageAnimation(Context context) {
        this.context = context;
        notifier = new LogoAnimation();
    }

    public void setView(View mView) {
        this.view = mView;
    }

    public void setDisplaySize(float ds1, float ds2) {
        SinkLog.i(TAG3, "setDisplaySize ds:" + ds1 + "/" + ds2);
        this.displayWidth = ds1;
        this.displayHeight = ds2;
        // In portrait, shortSide and longSide hold the smaller and larger screen dimension;
        // otherwise they are swapped, so a 1920x1080 landscape screen gives shortSide 1920 and
        // longSide 1080.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            shortSide = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
            longSide = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
            SinkLog.i(TAG3, "setDisplaySize portrait sw/sh:" + shortSide + "/" + longSide);

        } else {
            longSide = Math.min(SinkUtils.screenWidth, SinkUtils.screenHeight);
            shortSide = Math.max(SinkUtils.screenWidth, SinkUtils.screenHeight);
            SinkLog.i(TAG3, "setDisplaySize not portrait " + shortSide + "/" + longSide);
        }
    }

    public void setScale(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
        setScale(scale, scale);
    }

    /**
     * 放大
     */
    public void zoomIn() {
        if (view != null) {
            // Each step multiplies the current scale by 1.05, as in 1.0 to 1.05 to 1.1025; a step
            // that would pass 5.0 is dropped, leaving the scale as it was rather than clamping it.
            float s1 = view.getScaleX() * (1 + ZOOM_IN_STEP);
            float s2 = view.getScaleY() * (1 + ZOOM_IN_STEP);
            if (s1 > MAX_SCALE || s2 > MAX_SCALE) {
                return;
            }
            view.setScaleX(s1);
            view.setScaleY(s2);
            setScale(s1, s2);
        }
    }

    /**
     * 缩小
     */
    public void zoomOut() {
        if (view != null) {
            // Each step multiplies by 0.95, as in 1.0 to 0.95 to 0.9025; a step that would bring
            // the scale to about 0.1 or below is dropped rather than clamped.
            float s1 = view.getScaleX() * (1 - ZOOM_IN_STEP);
            float s2 = view.getScaleY() * (1 - ZOOM_IN_STEP);
            if (s1 <= MIN_SCALE || s2 < MIN_SCALE) {
                return;
            }
            view.setScaleX(s1);
            view.setScaleY(s2);
            setScale(s1, s2);
        }
    }

    private float[] computeScale(int angle) {
        SinkLog.i(TAG3, "getScale " + angle + "/" + displayHeight + "/" + longSide);
        float[] tempResult;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tempResult = computePortraitScale(angle);
        } else {
            tempResult = computeLandscapeScale(angle);
        }
        return tempResult;
    }

    private float[] computeLandscapeScale(int angle) {
        float scaleX, scaleY, centerX;
        float[] values;
        centerX = (shortSide - displayWidth) / 2;//手机显示区域，中点X
        // Odd quarter turns: for -90, |−90|/90 = 1 is odd and (−90+360)%360 = 270, so the else
        // branch adds half of (displayHeight − shortSide) to the view's x; for 90 that half is
        // subtracted instead.
        if ((Math.abs(angle) / 90) % 2 == 1) {
            values = calculateScale(context, (int) displayWidth, (int) displayHeight, MAX_ANGLE, true);
            if ((angle + 360) % 360 == MAX_ANGLE) {
                centerX = view.getX() - ((displayHeight * 1.0f - shortSide) / 2);
            } else {
                centerX = view.getX() + ((displayHeight * 1.0f - shortSide) / 2);
            }
        } else {
            values = calculateScale(context, (int) displayWidth, (int) displayHeight, MAX_ANGLE, false);
        }
        scaleX = values[0];
        scaleY = values[1];
        SinkLog.i(TAG3, "getLandScapeScale " + angle + "   " + scaleX + "/" + scaleY + "/" + centerX);
        float result[] = {scaleX, scaleY, centerX};
        return result;
    }

    private float[] computePortraitScale(int angle) {
        float scaleX, scaleY, centerY;
        float[] values;
        centerY = (longSide - displayHeight) / 2;//手机显示区域，中点Y
        // Width over height of the portrait screen, e.g. 1080/1920 = 0.5625, compared below with
        // the content's width over height, e.g. 1920/1080 ≈ 1.78.
        float screenRatio = shortSide / longSide;
        float showRatio = displayWidth / displayHeight;
        SinkLog.i(TAG3, "getPortraitScale " + screenRatio + "/" + showRatio);
        // Even quarter turns (0, 180) ask for the size with width and height swapped, the reverse
        // of the landscape branch, which swaps on odd turns.
        if ((Math.abs(angle) / 90) % 2 == 0) {
            values = calculateScale(context, (int) displayWidth, (int) displayHeight, MAX_ANGLE, true);
            if ((angle + 360) % 360 == 0) {
                if (screenRatio > showRatio) {
                    centerY = view.getY() - ((longSide - displayHeight) / 2);
                } else {
                    centerY = (longSide - displayHeight) / 2;
                }
            } else {
                if (screenRatio > showRatio) {
                    centerY = view.getY() + ((longSide - displayHeight) / 2);
                } else {
                    centerY = (longSide - displayHeight) / 2;
                }
            }
        } else {
            values = calculateScale(context, (int) displayWidth, (int) displayHeight, MAX_ANGLE, false);
        }
        scaleX = values[0];
        scaleY = values[1];
        SinkLog.i(TAG3, "getPortraitScale " + scaleX + "/" + scaleY + "/" + centerY);
        float result[] = {scaleX, scaleY, centerY};
        return result;
    }

    private float[] calculateScale(Context context, int mw, int mh, int rotation, boolean changeWidthAndHeight) {
        boolean changeScreenSize = changeWidthAndHeight;
        int[] newMirrorSize = SinkUtils.calculateDisplaySize(changeScreenSize, mw, mh, outParameters);
        SinkLog.i(TAG3, "calculateScale newSize:" + newMirrorSize[0] + "/" + newMirrorSize[1]);
        float value[];
        // Interpolates from 1 towards the new size over rotation/90. Every call here passes
        // MAX_ANGLE, so each factor is new size over old: width 1280 with new width 1920 gives
        // (1280 + 640/90·90)/1280 = 1.5.
        value = new float[]{
                (mw + ((newMirrorSize[0] - mw) / (float) MAX_ANGLE) * rotation) / mw,
                (mh + ((newMirrorSize[1] - mh) / (float) MAX_ANGLE) * rotation) / mh
        };
        return value;
    }

    public void rotate(float angle, long delay, OutParameters outParameters) {
        // Stored before computeScale because calculateScale reads it when asking for the new
        // display size.
        this.outParameters = outParameters;
        float rotation = view.getRotation();
        // The cast truncates toward zero, so 135 snaps to 90 and -135 to -90; the target is that
        // base plus angle, e.g. 90 + 90 = 180.
        float rs = ((int) (view.getRotation() / 90)) * 90;
        float nr = rs + angle;
        float[] values;
        SinkLog.i(TAG3, "rotate:" + angle + "  start:" + rs + "  target:" + nr);
        if ((int) Math.abs(nr) % 360 / 90 % 2 == 0) {
            values = computeScale((int) nr);
        } else {
            values = computeScale((int) nr);
        }
        animateTo(delay, nr, values[0], values[1], values[2]);
        if (UiSession.getInstance().getTopView() != null) {
            // The logo is animated with mode 2 for castType 2 with mimeType 102 and mode 1
            // otherwise, and only while UiSession has a top view.
            if (outParameters.castType == 2 && outParameters.mimeType == 102) {
                notifier.animate(delay, nr, 2);
            } else {
                notifier.animate(delay, nr, 1);
            }
        }
    }

    private void animateTo(long delay, float angle, float scaleX, float scaleY, float centerX) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        // Each animator starts from the view's current value and runs with the others for delay ms
        // on a linear curve; the listener receives the target angle and scales.
        ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), angle);
        ObjectAnimator animatorSx = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), scaleX);
        ObjectAnimator animatorSy = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), scaleY);
        animatorSet.playTogether(animatorRotation, animatorSx, animatorSy);
        animatorSet.setDuration(delay);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new ScaleAnimatorListener(this, angle, scaleX, scaleY));
        animatorSet.start();
    }

    @Override
    public void release() {
        super.release();
        SinkLog.i(TAG3, "release");
    }
}
