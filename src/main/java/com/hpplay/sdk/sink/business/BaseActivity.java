/*
 * Gives the business module an empty base for the callbacks a host activity forwards. It stores
 * the activity handed over by setActivity and returns it from getActivity. Subclasses override
 * only the callbacks they need. updateScreenSize watches a root view's layout and writes its size
 * into the shared SinkUtils screen size whenever that size changes.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Business side of a host activity: the host hands itself over with setActivity and forwards its
 * lifecycle here. Subclasses override the callbacks they need; keys are not consumed by default.
 */
public class BaseActivity implements IActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Null until the host calls setActivity, so getActivity returns null before then.
     */
    private Activity mActivity;

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * The layout size of the activity's root view becomes the screen size the views scale to.
     */
    protected void updateScreenSize(View rootView) {
        // A null view is ignored and no listener is registered.
        if (rootView == null) {
            return;
        }
        // The listener stays on the view, so every later layout pass, for example after a
        // rotation, is checked again.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The size comes from the new bounds: left 0 and right 1920 give a width of 1920.
                int width = right - left;
                int height = bottom - top;
                // Zero-sized passes, such as one before the first measure, are skipped, and a size
                // already stored is not written again. A 1920x1080 layout against a stored
                // 1280x720 updates the size; a second 1920x1080 pass does nothing.
                if (width > 0 && height > 0 && (width != SinkUtils.screenWidth || height != SinkUtils.screenHeight)) {
                    SinkLog.i(TAG, "updateScreenSize " + width + "x" + height);
                    SinkUtils.setScreenSize(width, height);
                }
            }
        });
    }
}
