/*
 * Shows a warning dialog before high-resolution playback, at most once per manager instance and at
 * most once every two hours across runs. The constructor loads the last show time from Preference.
 * tryShowDialog filters by frame size, then the in-memory flag, then the time gap. showDialog
 * stores the new time in Preference and the field before displaying a SkyworthCountDownDialog.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.app.Activity;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Skyworth4KDialogManager {
    private final String tag = "SkyworthDongleDialogManager";
    private AtomicBoolean shownFlag = new AtomicBoolean(false);
    private long lastShowTime;
    private Preference preference;

    public Skyworth4KDialogManager() {
        preference = Preference.getInstance();
        lastShowTime = preference.getSkyworthDialogShowTime();
        SinkLog.i(tag, "lastShowTime:" + lastShowTime);
    }

    public boolean tryShowDialog(Activity activity, int width, int height) {
        // Rejects frames that fit within 1920x1080 in both dimensions: 3840x2160 passes, while
        // 1920x1080 and 1280x720 are rejected.
        if (width <= 1920 && height <= 1080) {
            SinkLog.i(tag, "isShow4KVideoDialog width:" + width + " and height:" + height + " not support");
        } else if (shownFlag.get()) {
            SinkLog.i(tag, "isShow4KVideoDialog has been shown in the life cycle of application");
        } else {
            final long currentTimeMillis = System.currentTimeMillis();
            SinkLog.i(tag, "isShow4KVideoDialog time delta:" + (currentTimeMillis - lastShowTime));
            // Two hours is 7,200,000 ms, so a dialog last shown 7,000,000 ms ago is skipped.
            if ((currentTimeMillis - lastShowTime) > TimeUnit.HOURS.toMillis(2)) {
                showDialog(activity, currentTimeMillis);
            }
        }
        return false;
    }

    private void showDialog(Activity activity, long currentTimeMillis) {
        SinkLog.i(tag, "showDialogByPlayControoler currentTimeMillis:" + currentTimeMillis);
        // Persisting first keeps the two-hour gap in force after a restart, when the constructor
        // reloads this value.
        preference.setSkyworthDialogShowTime(currentTimeMillis);
        lastShowTime = currentTimeMillis;
        shownFlag.set(true);
        SkyworthCountDownDialog dialog = new SkyworthCountDownDialog(activity);
        dialog.show();
    }
}
