/*
 * Each frame writes the animator's current Integer into the shared LayoutParams height and sets
 * the params back on the view, which requests a new layout; the animator must yield Integer values
 * or the cast fails.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Writes each animated height into the shrinking row.
 */
class RemoveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PreemptDeviceManagerView deviceView;
    final ViewGroup.LayoutParams params;
    final View target;

    RemoveAnimatorUpdateListener(PreemptDeviceManagerView deviceView, ViewGroup.LayoutParams params, View target) {
        this.deviceView = deviceView;
        this.params = params;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.height = (Integer) animation.getAnimatedValue();
        target.setLayoutParams(params);
    }
}
