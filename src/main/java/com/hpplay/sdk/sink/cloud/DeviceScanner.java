/*
 * Schedules a device report roughly once an hour, tracked through times stored in Preference. The
 * first run of a calendar day always reports. Later runs report only when at least an hour has
 * passed since the stored report time; otherwise they wait out the remainder. ScanRunnable
 * re-enters startReport each time, so the chain continues until release removes it.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DeviceScanner {
    private final String tag = "DeviceScanner";
    private final long reportIntervalMs = 3600000;
    private Runnable scanRunnable = new ScanRunnable(this);
    private Handler handler = new Handler();

    private Preference preference = Preference.getInstance();

    public void startReport() {
        SinkLog.i("DeviceScanner", "startReport");
        if (!isReportedToday()) {
            this.preference.updateReportDay();
            this.preference.updateReportTime();
            SinkDataReport.getInstance().reportAdAsync(false, 0);
            this.handler.postDelayed(this.scanRunnable, TimeUnit.MINUTES.toMillis((long) Session.getInstance().getHeartbeatSeconds()));
            return;
        }
        long delay = getReportDelay();
        // A delay of -1 means an hour has passed, and a delay of an hour or more arises only when
        // the stored time is now or later; both cases report immediately.
        if (delay <= 0 || delay >= 3600000) {
            this.preference.updateReportTime();
            SinkDataReport.getInstance().reportAdAsync(false, 0);
            this.handler.postDelayed(this.scanRunnable, TimeUnit.MINUTES.toMillis((long) Session.getInstance().getHeartbeatSeconds()));
            return;
        }
        // The extra millisecond lands the next run past the hour mark: 20 minutes after a report
        // the delay is 2,400,000 ms, on waking elapsed is 3,600,001, and getReportDelay returns
        // -1.
        this.handler.postDelayed(this.scanRunnable, delay + 1);
    }

    public void start() {
        startReport();
    }

    public void release() {
        SinkLog.i("DeviceScanner", "release");
        this.handler.removeCallbacks(this.scanRunnable);
    }

    public long getReportDelay() {
        long lastTime = this.preference.getReportTime();
        long elapsed = System.currentTimeMillis() - lastTime;
        if (elapsed < 3600000) {
            return 3600000 - elapsed;
        }
        return -1;
    }

    private boolean isReportedToday() {
        Calendar now;
        long lastTime = this.preference.getReportDay();
        now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar last = Calendar.getInstance();
        last.setTime(new Date(lastTime));
        // Calendar field 1 is YEAR and 6 is DAY_OF_YEAR, so this compares calendar days in the
        // default time zone.
        if (last.get(1) == now.get(1)) {
            return last.get(6) - now.get(6) == 0;
        }
        return false;
    }
}
