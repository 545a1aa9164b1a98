/*
 * Animates a view's height: on each frame of a ValueAnimator, it copies the animated integer into
 * the target's layout height and reapplies the params so that the view is laid out again.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class TipHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View target;
    final MirrorTipView tipView;

    TipHeightUpdateListener(MirrorTipView tipView, View view) {
        this.tipView = tipView;
        this.target = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        View view = this.target;
        if (view != null) {
            // The cast needs an integer animator, such as ValueAnimator.ofInt. The target must
            // already have layout params, which it gets once it is added to a parent.
            int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = intValue;
            this.target.setLayoutParams(layoutParams);
        }
    }
}
