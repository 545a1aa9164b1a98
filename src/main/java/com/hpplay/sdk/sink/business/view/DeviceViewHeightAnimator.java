/*
 * Animation update listener that drives one view's height: each frame writes the animator's
 * current value into the shared layout params and applies them again to the target.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class DeviceViewHeightAnimator implements ValueAnimator.AnimatorUpdateListener {
    final CastDeviceManagerView manager;
    final ViewGroup.LayoutParams params;
    final View target;

    DeviceViewHeightAnimator(CastDeviceManagerView castDeviceManagerView, ViewGroup.LayoutParams layoutParams, View view) {
        manager = castDeviceManagerView;
        params = layoutParams;
        target = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must be built with ofInt, since the value is cast to Integer; calling
        // setLayoutParams is what makes the view lay out again at the new height.
        params.height = (Integer) valueAnimator.getAnimatedValue();
        target.setLayoutParams(params);
    }
}
