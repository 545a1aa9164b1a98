/*
 * Lets outside code observe the player Activity's lifecycle, receiving the Activity in each
 * callback from create through destroy.
 */
package com.hpplay.sdk.sink.playercontrol;

import android.app.Activity;

public interface IPlayerActivityCallback {
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onStart(Activity activity);
}
