/*
 * Update listener that scrolls a ScrollView vertically to each value of an animator, keeping the
 * horizontal offset at 0; ViewRevealRunnable uses it for its 200 ms scroll.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.widget.ScrollView;

class ScrollAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final ViewRevealRunnable revealTask;
    final ScrollView scrollView;

    ScrollAnimationListener(ViewRevealRunnable revealRunnable, ScrollView scroll) {
        revealTask = revealRunnable;
        scrollView = scroll;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must be built with ofInt, since the value is cast to Integer.
        int nextPos = (Integer) valueAnimator.getAnimatedValue();
        scrollView.scrollTo(0, nextPos);
    }
}
