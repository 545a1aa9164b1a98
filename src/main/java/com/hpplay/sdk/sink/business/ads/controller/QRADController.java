/*
 * Ad that draws the record's qrContent as a QR bitmap and ends itself after duration milliseconds.
 * showAD reports load, then start on success, or an error followed by the end on failure. The end
 * goes through notifyEnd, which the timer, a failed bitmap and release all share, and which sends
 * it at most once.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Shows the record's QR content as a code for the record's duration, then ends.
 */
public class QRADController extends BaseADController {
    private final String TAG = "AD_QRADController";
    private ImageView qrView;
    private Handler handler = new Handler();
    /**
     * Stays -1 until the code is shown, so an end that comes before that reports -1 seconds.
     */
    private long startTime = -1;
    /**
     * Guards notifyEnd so the listener hears of the end once, whether the timer or release comes
     * first.
     */
    private boolean ended = false;
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            notifyEnd();
        }
    };

    public QRADController(Context context) {
        super(context);
        qrView = new ImageView(context);
        qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(qrView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setQRPadding(int left, int top, int right, int bottom) {
        qrView.setPadding(left, top, right, bottom);
    }

    @Override
    public void showAD() {
        if (listener != null) {
            listener.onADLoad(this);
        }
        // Both sizes are design pixels scaled to the screen.
        Bitmap bitmap = DrawableUtils.createQRCodeBitmap(effectiveBean.qrContent, SinkUtils.scaleToScreenInt(400), SinkUtils.scaleToScreenInt(12));
        if (bitmap == null) {
            SinkLog.w(TAG, "showAD create qr failed");
            if (listener != null) {
                listener.onADError(this, "208005");
            }
            notifyEnd();
            return;
        }
        qrView.setImageBitmap(bitmap);
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onADStart(this);
        }
        // With a duration of 0 or less no timer is set, and the ad stays until release.
        if (effectiveBean.duration > 0) {
            handler.postDelayed(endTask, effectiveBean.duration);
        }
    }

    private void notifyEnd() {
        // With no listener, nothing is sent and ended stays false, so a later call made with a
        // listener set can still report.
        if (!ended && listener != null) {
            ended = true;
            handler.removeCallbacks(endTask);
            // Elapsed time is rounded to whole seconds: 2600 ms after start reports 3; an end
            // before start reports -1.
            listener.onADEnd(this, startTime > 0 ? Math.round((System.currentTimeMillis() - startTime) / 1000.0f) : -1);
        }
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // The end is sent before super.release clears the listener; the second removeCallbacks
        // covers the case where notifyEnd sent nothing.
        notifyEnd();
        handler.removeCallbacks(endTask);
        super.release();
    }
}
