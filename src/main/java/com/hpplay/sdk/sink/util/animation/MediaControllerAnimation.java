/*
 * Keeps the player's control bar in line with the rotated picture. animate follows the UI session
 * to the play controller, the player view and the control bar, and does nothing if any link is
 * null. It then picks the quadrant of the target angle, computes the transform for it and applies
 * the result with a fade-in.
 */
package com.hpplay.sdk.sink.util.animation;

import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.animator.AnimationBuilder;

/**
 * 播放控制栏随画面旋转的动画
 */
public class MediaControllerAnimation {
    private static final String TAG = "MediaControllerAnimation";

    public MediaControllerAnimation() {
    }

    public void animate(long duration, float targetAngle) {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController != null) {
            PlayerView playerView = playController.getPlayerView();
            if (playerView != null) {
                BasePlayer mMediaController = playerView.getMediaController();
                if (mMediaController != null) {
                    // Normalised to 0-3; for example, 450 folds to 90 and gives quadrant 1.
                    int quadrant = (((int) targetAngle % 360) + 360) % 360 / 90;
                    float[] transform = calculateTransform(mMediaController, quadrant);
                    applyAndAnimate(mMediaController, duration, targetAngle, transform[0], transform[1], transform[2]);
                }
            }
        }
    }

    /**
     * 计算对应象限的缩放比例和位移：{scale, x, y}
     */
    private float[] calculateTransform(View view, int quadrant) {
        float scaleX = 1, scaleY = 1;
        float translationX = 0, translationY = 0;

        switch (quadrant) {
            case 0:
                scaleX = 1;
                scaleY = 1;
                translationX = 0;
                translationY = view.getY();
                break;
            case 1:
                scaleX = scaleY = (float) SinkUtils.screenHeight / SinkUtils.screenWidth;
                // Quadrant 1 shifts left and quadrant 3 shifts right by the same (screenWidth -
                // height * scale) / 2, so the bar lands on opposite sides.
                translationX = translationX - (SinkUtils.screenWidth - view.getHeight() * scaleY) / 2;
                translationY = SinkUtils.screenWidth - view.getY() * scaleY;
                break;
            case 2:
                scaleX = 1;
                scaleY = 1;
                translationX = 0;
                translationY = view.getY();
                break;
            case 3:
                scaleX = scaleY = (float) SinkUtils.screenHeight / SinkUtils.screenWidth;
                translationX = (SinkUtils.screenWidth - view.getHeight() * scaleY) / 2;
                translationY = SinkUtils.screenWidth - view.getY() * scaleY;
                break;
        }

        return new float[]{scaleX, translationX, translationY};
    }

    private void applyAndAnimate(View view, long duration, float targetAngle, float scaleX, float translationX, float translationY) {
        if (view != null) {
            view.clearAnimation();
            // 设置一开始的位移
            view.setScaleX(scaleX);
            // Both axes take the one uniform scale from calculateTransform.
            view.setScaleY(scaleX);
            view.setX(translationX);
            view.setRotation(targetAngle);
            // Alpha is zeroed after the transform is set, so the jump is hidden. The fade back to
            // 1 begins after 100 ms and lasts duration, and no fade-out follows.
            view.setAlpha(0f);
            // 执行渐变动画
            AnimationBuilder.create().target(view).
                    alpha(view.getAlpha(), 1).
                    delay(100).
                    duration((int) duration).
                    start();
        }
    }
}
