package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Base for transient overlay views that fade out and then remove themselves from their parent.
 */
public abstract class BaseToastView extends RelativeLayout {
    private static final String TAG = "TIP_BaseToastView";

    public Handler handler;
    public Runnable dismissRunnable;
    public static final long DISPLAY_DURATION = 2000;

    public BaseToastView(Context context) {
        super(context);
        handler = new Handler();
        dismissRunnable = new ToastDismissTask(this);
    }

    /**
     * Cancels any pending dismissRunnable first, so a delayed dismiss cannot run a second time
     * after this call. The fade runs only while the view has a parent.
     */
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacks(dismissRunnable);
        }
        if (getParent() != null) {
            hideAnimated();
        }
    }

    /**
     * Builds the content of the toast; the default toast has none of its own.
     */
    public void buildContent(Context context) {
    }

    /**
     * Shows the toast in the layout for DISPLAY_DURATION.
     */
    public void show(int tipType, FrameLayout frameLayout) {
        cancelFade();
        if (getParent() == null) {
            frameLayout.addView(this);
        }
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, DISPLAY_DURATION);
    }

    public void hideAnimated() {
        animate().alpha(0).setListener(new FadeOutListener(this)).start();
    }

    /**
     * Drops a fade still running from an earlier dismiss without removing the view (cancelling
     * ends the animation, which would call the removing listener), and shows the view fully again.
     */
    final void cancelFade() {
        animate().setListener(null).cancel();
        setAlpha(1.0f);
    }

    /**
     * Removal failures are logged, not thrown, so a failed detach cannot crash the caller.
     */
    final void removeSelf() {
        if (getParent() != null) {
            try {
                ((ViewGroup) getParent()).removeView(this);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Drops the pending dismiss so the runnable never runs against a view that has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacks(dismissRunnable);
        }
    }
}
