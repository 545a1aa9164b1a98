/*
 * Hosts the business module's UI in a plain Android activity. In onCreate it takes its
 * implementation from getImpl, hands that implementation this activity, and starts it. Each later
 * lifecycle, focus and configuration callback first runs the framework's own method and then
 * forwards the call. If no implementation is loaded, only the framework part runs and the activity
 * stays empty. Subclasses pick a different implementation by overriding getImpl.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.util.SinkLog;

/**
 * Host activity for the business module: every callback goes to LelinkManager.iActivity, which gets this
 * activity first.
 */
public class BusinessActivity extends Activity {
    private static final String TAG = "BusinessActivity";
    /**
     * Set once in onCreate. It is null when the module failed to load, which is why every callback
     * checks it.
     */
    private IActivity mImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreate");
        // The framework's onCreate runs first; Android requires this override to call it.
        super.onCreate(savedInstanceState);
        mImpl = getImpl();
        // Without a module the activity stays open but blank, and every later callback sees null
        // and only runs the framework part.
        if (mImpl == null) {
            SinkLog.e(TAG, "no crash,Load Module Failed!");
            return;
        }
        // setActivity comes before onCreate so the module has its activity from its first
        // callback.
        mImpl.setActivity(this);
        mImpl.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mImpl != null) {
            mImpl.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mImpl != null) {
            mImpl.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (mImpl != null) {
            mImpl.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mImpl != null) {
            mImpl.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mImpl != null) {
            mImpl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mImpl != null) {
            mImpl.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mImpl != null) {
            mImpl.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        super.onDestroy();
        if (mImpl != null) {
            mImpl.onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mImpl != null) {
            mImpl.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Read only in onCreate. TipActivity overrides this to forward to a different module.
     */
    protected IActivity getImpl() {
        return LelinkManager.getInstance().iActivity;
    }

    /**
     * The module gets the key first; the framework handles it when the module returns false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key the module consumes stops here; otherwise the framework dispatches it, so Back
        // still finishes the activity when the module ignores it.
        if (mImpl != null && mImpl.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
