/*
 * Update listener that sets a view's Y to each value of an animator; ViewRevealRunnable uses it to
 * move the indicator over 200 ms.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;

class ViewYAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final ViewRevealRunnable revealTask;

    final View childView;

    ViewYAnimationListener(ViewRevealRunnable revealRunnable, View view) {
        revealTask = revealRunnable;
        childView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must be built with ofFloat, since the value is cast to Float.
        float newPosition = (Float) valueAnimator.getAnimatedValue();
        childView.setY(newPosition);
    }
}
