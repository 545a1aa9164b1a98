/*
 * Launches external pages through ACTION_VIEW intents and catches failures, so a missing handler
 * only logs.
 */
package com.hpplay.sdk.sink.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Opens pages outside the SDK.
 */
public class JumpUtils {
    private static final String TAG = "JumpUtils";

    /**
     * Opens the purchase page in the device's browser.
     */
    public static void goToBuyVipPoster(Activity activity, Uri uri) {
        try {
            // With no app able to view the uri, startActivity throws ActivityNotFoundException,
            // which is caught below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            SinkLog.w(TAG, "goToBuyVipPoster no browser " + e);
        }
    }
}
