/*
 * Places the top-layer watermark view in a screen corner that matches the rotated picture. animate
 * derives the quadrant of the target angle and gets an {x, y} corner from calculatePosition. With
 * mode 2, animateSlide instead moves that point to the other end of the same edge. applyAndAnimate
 * then snaps the hidden view to the spot, sets its rotation, fades it in and schedules a fade-out.
 */
package com.hpplay.sdk.sink.util.animation;

import android.view.View;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.animator.AnimationBuilder;

/**
 * 当投屏内容带有水印（提供水印的imageView）时，该水印也需要同步转动
 */
public class LogoAnimation {
    private static final String TAG = "LogoAnimation";


    /**
     * 根据旋转状态调整水印的位置和大小
     *
     * @param duration    动画执行的毫秒数
     * @param targetAngle 旋转的目标角度
     * @param isLandscape 为2时直接移动到对应的边上
     */
    public void animate(long duration, float targetAngle, int isLandscape) {
        View topView = UiSession.getInstance().getTopView();
        if (topView != null) {
            // 判断旋转后图片处于哪个象限
            int quadrant = (((int) targetAngle % 360) + 360) % 360 / 90;
            if (isLandscape == 2) {
                // 如果是横屏展示缩小的图片 并直接移动到对应的边上，不等动画效果
                animateSlide(topView, duration, targetAngle);
            } else {
                // Margins are scaled from design units to the screen. calculatePosition swaps
                // their roles in quadrants 1 and 3, where the view lies sideways.
                int marginLeft = SinkUtils.scaleToScreenInt(39);
                int marginTop = SinkUtils.scaleToScreenInt(25);
                // 计算对应的位移
                float[] transform = calculatePosition(topView, quadrant, marginLeft, marginTop);
                applyAndAnimate(topView, duration, targetAngle, 1, 1, transform[0], transform[1]);
            }
        }
    }

    /**
     * 直接将水印移动到对应的边上
     */
    private void animateSlide(View topView, long duration, float targetAngle) {
        int quadrant = (((int) targetAngle % 360) + 360) % 360 / 90;
        int margin = SinkUtils.scaleToScreenInt(30);
        int marginTop = SinkUtils.scaleToScreenInt(20);
        // 计算对应的位移
        float[] transform = calculatePosition(topView, quadrant, margin, marginTop);
        float v1 = transform[0];
        float v2 = transform[1];
        // 根据对应的象限移动到对应的边上
        switch (quadrant) {
            case 0:
                v1 += SinkUtils.screenWidth - margin * 2 - topView.getWidth();
                break;
            case 1:
                v2 += SinkUtils.screenHeight - margin * 2 - topView.getWidth();
                break;
            case 2:
                v1 -= SinkUtils.screenWidth - margin * 2 - topView.getWidth();
                break;
            case 3:
                v2 -= SinkUtils.screenHeight - margin * 2 - topView.getWidth();
                break;
        }
        applyAndAnimate(topView, duration, targetAngle, 1, 1, v1, v2);

    }

    public void resetAnimation(long duration, float targetAngle, int isLandscape) {

    }


    /**
     * 根据旋转角度调整位置
     */
    private float[] calculatePosition(View view, int quadrant, int marginLeft, int marginTop) {
        float translationX = 0, translationY = 0;
        float mScaleX = 1f;
        float mScaleY = 1f;
        switch (quadrant) {
            case 0:
                translationY = marginTop;
                translationX = marginLeft;
                break;
            case 1:
                translationX = SinkUtils.screenWidth
                        - view.getWidth()
                        - (marginTop - (view.getWidth() - view.getHeight()) / 2f)
                        + view.getHeight() * (1 - mScaleX) / 2;
                translationY = marginLeft + (view.getWidth() - view.getHeight()) / 2f * mScaleY;
                break;
            case 2:
                // A half turn about the centre keeps the box in place, so quadrant 2 mirrors
                // quadrant 0 from the bottom-right corner.
                translationX = SinkUtils.screenWidth - marginLeft - view.getWidth() * mScaleX;
                translationY = SinkUtils.screenHeight - marginTop - view.getHeight() * mScaleY;
                break;
            case 3:
                translationX = marginTop - (view.getWidth() - view.getHeight()) / 2f;
                translationY = SinkUtils.screenHeight
                        - view.getHeight()
                        - marginLeft
                        - (view.getWidth() - view.getHeight()) / 2f
                        + view.getHeight() * (1 - mScaleX) / 2;
                break;
        }
        return new float[]{translationX, translationY};
    }

    /**
     * 应用并执行动画
     *
     * @param view          水印的View
     */
    private void applyAndAnimate(View view, long duration, float targetAngle, float mScaleX, float mScaleY, float translationX, float translationY) {
        if (view != null) {
            view.clearAnimation();
            // The view is hidden before it jumps, so the move to the new corner is not seen. The
            // fade-in starts from this 0 after 100 ms.
            view.setAlpha(0);
            // 设置一开始的位移
            view.setScaleX(mScaleX);
            view.setScaleY(mScaleY);
            view.setX(translationX);
            view.setY(translationY);
            view.setRotation(targetAngle);
            AnimationBuilder.create().target(view).
                    alpha(view.getAlpha(), 1f).
                    delay(100).
                    duration((int) duration).
                    start();
            // 动画结束3秒之后消失
            fadeOut(view, duration);
        }
    }


    /**
     * The fade-out is scheduled at once with a start delay of duration + 3000 ms. For example, a
     * duration of 500 starts the fade to 0 at 3.5 s after the call.
     */
    private void fadeOut(View view, long duration) {
        if (view != null) {
            view.animate()
                    .alpha(0f)
                    .setStartDelay(duration + 3000)
                    .start();
        }
    }

}
