/*
 * Brings a focused device row into view. It scrolls the enclosing ScrollView so the row sits near
 * the middle, moves an indicator to the row's on-screen position, and then records the row and a
 * cleared editing flag on the view held by DeviceFocusListener. It expects the row's parent to be
 * a LinearLayout inside a ScrollView, whose own parent has the indicator as its first child.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class ViewRevealRunnable implements Runnable {
    final DeviceFocusListener parentHolder;

    final View target;

    final boolean animate;

    ViewRevealRunnable(DeviceFocusListener deviceFocusListener, View view, boolean scroll) {
        parentHolder = deviceFocusListener;
        target = view;
        animate = scroll;
    }

    @Override
    public void run() {
        LinearLayout containerLayout = (LinearLayout) target.getParent();
        if (containerLayout == null) {
            return;
        }
        ScrollView scrollView = (ScrollView) containerLayout.getParent();
        View indicatorView = ((ViewGroup) scrollView.getParent()).getChildAt(0);
        // Example: a row at y=500 in a scroll view 400 high gives 500-200=300. A row at y=100
        // gives a negative value, which is clamped to 0.
        int scrollPosition = (int) Math.max(0,
                target.getY() - (scrollView.getHeight() / 2));
        ValueAnimator scrollAnim = ValueAnimator.ofInt(scrollView.getScrollY(), scrollPosition);
        scrollAnim.setDuration(200);
        scrollAnim.addUpdateListener(new ScrollAnimationListener(this, scrollView));
        scrollAnim.start();

        float indicatorPosition;
        // Near the end, the scroll cannot reach scrollPosition. With list height 1000, scroll
        // height 400 and row y 900, scrollPosition is 700 and 1000-700=300<400. The indicator then
        // goes to 400-(1000-900)=300, matching the real scroll limit of 600.
        if (containerLayout.getHeight() - scrollPosition < scrollView.getHeight()) {
            indicatorPosition = scrollView.getHeight()
                    - (containerLayout.getHeight() - target.getY());
        } else {
            indicatorPosition = target.getY() - scrollPosition;
        }
        // A visible indicator glides over 200 ms, while a hidden one jumps to its place before
        // appearing, so it never slides in from an old position.
        if (indicatorView.getVisibility() == View.VISIBLE) {
            ValueAnimator indicatorAnim = ValueAnimator.ofFloat(indicatorView.getY(), indicatorPosition);
            indicatorAnim.addUpdateListener(new ViewYAnimationListener(this, indicatorView));
            indicatorAnim.setDuration(200);
            indicatorAnim.start();
        } else {
            indicatorView.setY(indicatorPosition);
            indicatorView.setVisibility(View.VISIBLE);
        }
        if (parentHolder.view.mode == 1 && animate) {
            parentHolder.view.toggleMode();
        }
        // The revealed row becomes listContainer, and editing is reset, ending the state that the
        // remove runnables set.
        parentHolder.view.listContainer = target;
        parentHolder.view.editing = false;
    }
}
