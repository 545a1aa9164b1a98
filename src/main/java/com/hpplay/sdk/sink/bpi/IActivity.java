/*
 * Declares the lifecycle, focus and key callbacks that a host activity forwards to the business
 * module.
 */
package com.hpplay.sdk.sink.bpi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Business-module side of a host activity (BusinessActivity, TipActivity): the host hands itself
 * over with setActivity, then forwards its lifecycle calls.
 */
public interface IActivity {
    /**
     * The host calls this before onCreate, so the implementation already has its activity when the
     * other callbacks arrive.
     */
    void setActivity(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Return true when the module consumed the key; the host then skips the framework's own
     * handling.
     */
    boolean dispatchKeyEvent(KeyEvent event);
}
