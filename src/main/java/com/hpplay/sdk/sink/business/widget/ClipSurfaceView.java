/*
 * A SurfaceView that measures itself at the exact width and height last passed through
 * setLayoutParams. When both are positive, it ignores the parent's measure specs.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ClipSurfaceView extends SurfaceView {
    private static final String TAG = "ClipSurfaceView";
    private int mHeight;
    private int mWidth;

    public ClipSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative. So params of 1280 x MATCH_PARENT
        // fall back to normal measuring, and only a size like 1280 x 720 is forced.
        if (mWidth > 0 && mHeight > 0) {
            SinkLog.i(TAG, "onMeasure " + mWidth + "/" + mHeight);
            setMeasuredDimension(mWidth, mHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override // android.view.View
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mWidth = params.width;
        mHeight = params.height;
        super.setLayoutParams(params);
    }
}
