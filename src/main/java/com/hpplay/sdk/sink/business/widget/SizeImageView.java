/*
 * ImageView that forwards every size change to one optional listener, after the base class has
 * handled it.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view that reports its size changes, so a photo can be laid out once its view is measured.
 */
public class SizeImageView extends ImageView {
    private OnSizeChangedListener listener;

    public SizeImageView(Context context) {
        super(context);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so the view's own size state is updated before the listener reacts.
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw and oldh are dropped; the listener gets only the new size, and nothing is sent when
        // no listener is set.
        if (listener != null) {
            listener.onSizeChanged(w, h);
        }
    }
}
