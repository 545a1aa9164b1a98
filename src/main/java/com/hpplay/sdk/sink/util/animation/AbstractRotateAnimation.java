/*
 * Keeps the last rotation and zoom state of the cast picture and returns it as a RotationInfo
 * snapshot. Each new instance registers itself in the session. setScale records a plain zoom,
 * setRotationState replaces the whole state at once, and release clears the session slot.
 */
package com.hpplay.sdk.sink.util.animation;

import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class AbstractRotateAnimation {
    private static final String TAG = "AbstractRotateAnimation";
    private float mAngle = 0F;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private boolean isRotating = false;
    private int mDirection = 0;
    public float mRotation = 0f;

    public AbstractRotateAnimation() {
        // This overwrites any instance registered earlier, so the session points to the most
        // recently created one.
        Session.getInstance().animation = this;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        // A plain zoom clears the rotating flag and the direction but keeps mAngle, so the
        // snapshot still carries the last angle.
        isRotating = false;
        mDirection = 0;
    }

    public void setRotationState(float angle, float scaleX, float scaleY, boolean isRotating, int direction) {
        mAngle = angle;
        mScaleX = scaleX;
        mScaleY = scaleY;
        this.isRotating = isRotating;
        mDirection = direction;
    }

    public RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo mAngle =" + mAngle + "  mScaleX =" + mScaleX + "  mScaleY =" + mScaleY + " isRotating =" + isRotating + "  mDirection =" + mDirection);
        return new RotationInfo(mAngle, mScaleX, mScaleY, isRotating, mDirection);
    }

    public void release() {
        SinkLog.i(TAG, "release");
        // This clears the session reference whichever instance currently holds it.
        Session.getInstance().animation = null;
    }
}
