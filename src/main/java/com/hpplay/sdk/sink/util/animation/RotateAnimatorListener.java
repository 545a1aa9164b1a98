/*
 * Drives a VideoAnimation's rotation state from the animator's callbacks. On start it marks the
 * animation as rotating and passes the direction. On end it stores the reached angle in mRotation
 * and clears the rotating flag. The USB constructor keeps no animation, so only the end log runs.
 */
package com.hpplay.sdk.sink.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Records a rotation animation in the video animation's state: rotating while it runs, the final
 * angle and scales once it ends. For the USB animation it only logs.
 */
class RotateAnimatorListener extends AnimatorListenerAdapter {
    private static final String TAG = "RotateAnimatorListener";
    private final VideoAnimation video;
    private final float rotation;
    private final float scaleX;
    private final float scaleY;

    RotateAnimatorListener(UsbAnimation animation) {
        this(null, 0, 1, 1);
    }

    RotateAnimatorListener(VideoAnimation animation, float rotation, float scaleX, float scaleY) {
        this.video = animation;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (video != null) {
            // The direction compares the target with the angle stored by the previous end, read
            // before anything changes: 90 to 180 gives 1, 180 to 0 gives -1, and an equal angle
            // counts as 1.
            video.setRotationState(rotation, scaleX, scaleY, true, rotation >= video.mRotation ? 1 : -1);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        SinkLog.i(TAG, "onAnimationEnd " + rotation);
        if (video != null) {
            video.mRotation = rotation;
            video.setRotationState(rotation, scaleX, scaleY, false, 0);
        }
    }
}
