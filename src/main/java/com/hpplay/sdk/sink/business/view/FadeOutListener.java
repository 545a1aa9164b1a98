/*
 * Only the end callback is overridden; Animator also reports an end after a cancel, so the toast
 * removes itself in both cases.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Detaches the toast when its fade-out ends.
 */
class FadeOutListener extends AnimatorListenerAdapter {
    final BaseToastView toastView;

    FadeOutListener(BaseToastView toastView) {
        this.toastView = toastView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        toastView.removeSelf();
    }
}
