/*
 * Animator listener that resizes a view as an animation runs, copying each frame's int value into
 * the target view's layout height. It is built with the owning MirrorTipView and the view to
 * resize.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Same height animation as TipHeightUpdateListener; it needs an int-valued animator.
 */
class TipHideHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View target;
    final MirrorTipView tipView;

    TipHideHeightUpdateListener(MirrorTipView tipView, View view) {
        this.tipView = tipView;
        this.target = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        View view = this.target;
        // A null target makes every frame a no-op instead of a crash.
        if (view != null) {
            // The cast needs an int-valued animator such as one from ValueAnimator.ofInt; a float
            // animator would throw ClassCastException here.
            int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The height is applied by setting the params back on the view; mutating them alone
            // does not relayout.
            layoutParams.height = intValue;
            this.target.setLayoutParams(layoutParams);
        }
    }
}
