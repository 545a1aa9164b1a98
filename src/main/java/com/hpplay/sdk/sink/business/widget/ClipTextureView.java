/*
 * TextureView that remembers the width and height from its latest layout params. When both are
 * positive, onMeasure reports exactly that size, whatever specs the parent passes.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.view.TextureView;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * TextureView that measures itself to the size set in its layout params, like ClipSurfaceView.
 */
public class ClipTextureView extends TextureView {
    private static final String TAG = "ClipTextureView";
    private int mHeight;
    private int mWidth;

    public ClipTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so such params fall back to normal
        // measuring.
        if (mWidth > 0 && mHeight > 0) {
            SinkLog.i(TAG, "onMeasure " + mWidth + "/" + mHeight);
            setMeasuredDimension(mWidth, mHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The size is stored before super, so the measure pass that follows already sees it.
        mWidth = params.width;
        mHeight = params.height;
        super.setLayoutParams(params);
    }
}
