/*
 * Follows RotateAnimatorListener's start and end steps for an ImageAnimation. Both callbacks
 * dereference the animation, so it must not be null. End stores angle as mRotation, which the next
 * start then compares against.
 */
package com.hpplay.sdk.sink.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Records an image rotation in the animation's state: rotating while it runs, the final angle and
 * scales once it ends.
 */
class ScaleAnimatorListener extends AnimatorListenerAdapter {
    private final ImageAnimation animation;
    private final float angle;
    private final float scaleX;
    private final float scaleY;

    ScaleAnimatorListener(ImageAnimation animation, float angle, float scaleX, float scaleY) {
        this.animation = animation;
        this.angle = angle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // The direction is 1 when angle is at or above the stored mRotation, e.g. 0 to 90, and -1
        // otherwise, e.g. 90 to 0.
        animation.setRotationState(angle, scaleX, scaleY, true, angle >= animation.mRotation ? 1 : -1);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animation.mRotation = angle;
        animation.setRotationState(angle, scaleX, scaleY, false, 0);
    }
}
