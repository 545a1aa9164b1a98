/*
 * One-shot global layout listener that copies the measured size of a root view into the static
 * SinkUtils.SCREEN_WIDTH and SCREEN_HEIGHT fields. The activity that owns the view is kept
 * alongside it, and the listener removes itself on its first callback.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;
import android.view.ViewTreeObserver;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

class ScreenSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BaseActivity activity;
    final View view;

    ScreenSizeListener(BaseActivity mainActivity, View rootView) {
        activity = mainActivity;
        view = rootView;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);//回调一次后持有view的对象立即移除监听
        // Layout has completed at this point, so the measured size is valid; before the first
        // measure pass both values would be zero.
        int viewWidth = view.getMeasuredWidth();
        int viewHeigh = view.getMeasuredHeight();
        SinkLog.i("BaseActivity", "ViewTreeObserver width/height = " + viewWidth + "/" + viewHeigh);
        SinkUtils.SCREEN_WIDTH = viewWidth;
        SinkUtils.SCREEN_HEIGHT = viewHeigh;
        SinkLog.i("BaseActivity", "ViewTreeObserver SCREEN_WIDTH/SCREEN_HEIGHT = " + SinkUtils.SCREEN_WIDTH + "/" + SinkUtils.SCREEN_HEIGHT);
    }
}
