package com.hpplay.sdk.sink.service.monitor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.SwitchAnalyzer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Watches whether this device stays discoverable, using two checks driven by one main-looper
 * Handler. The lelink check browses mDNS for this device's own ID with a 30 s timeout; the DLNA
 * check sends HTTP requests to the URLs from updateNames. The listeners and MonitorHandlerCallback
 * use the package fields directly: a success schedules the next check in three minutes, a failure
 * retries in one minute until a limit, then reports. After release sets handler to null, start,
 * stop, onPageStop and updateNames return at once.
 */
public class Monitor {
    private static final String TAG = "Monitor";
    /**
     * MonitorHandlerCallback, LelinkAliveListener and DlnaSearchResultListener write these codes
     * and their delays and limits as literal numbers, so a change here must be repeated there.
     */
    private static final int MSG_SCAN_LELINK = 1;
    private static final int MSG_CHECK_TIMEOUT = 2;
    private static final int MSG_SCAN_DLNA = 11;
    private static final int MSG_CLOSE_MDNS = 100;
    private static final int HEARTBEAT_TIMEOUT = 30 * 1000;
    private static final int ALIVE_CHECK_DELAY = 3 * 60 * 1000;
    private static final int SEARCH_RETRY_DELAY = 60 * 1000;
    private static final int MAX_DLNA_FAILURES = 3;
    private static final int MAX_SEARCH_FAILURES = 5;
    /**
     * Recreated by every ScanLelinkTask and released by message 100 or by release; null between
     * scans.
     */
    MdnsBrowseHandler mdnsHandler;
    /**
     * Messages are handled on the main thread; null after release, which every caller checks
     * before posting.
     */
    Handler handler;
    Context context;
    private String[] dlnaUrls;
    /**
     * Consecutive-failure counters, reset on reaching their limit, by release, and by start or
     * updateNames for their own check; a DLNA success also resets dlnaFailCount.
     */
    int lelinkFailCount = 0;
    int dlnaFailCount = 0;

    private AsyncTask dlnaTask = null;
    private AsyncTask lelinkTask = null;
    DeviceAddListener deviceListener;

    public Monitor(Context context) {
        deviceListener = new LelinkAliveListener(this);
        // The only place handler is created, so a released Monitor cannot be started again.
        handler = new Handler(Looper.getMainLooper(), new MonitorHandlerCallback(this));
        this.context = context;
    }

    public void start() {
        // Only the lelink check starts here; the DLNA check starts with updateNames.
        if (handler == null || !Session.getInstance().getCloudConfig().isMonitorEnabled()) {
            return;
        }
        SinkLog.i(TAG, "start lelink");
        lelinkFailCount = 0;
        cancelLelinkTimeout();
        handler.removeMessages(MSG_SCAN_LELINK);
        handler.sendEmptyMessage(MSG_SCAN_LELINK);
    }

    /** While the player page is shown, searching pauses; it resumes with onPageStop. */
    public void onPageResume() {
        stop();
    }

    public void stop() {
        if (handler == null || !Session.getInstance().getCloudConfig().isMonitorEnabled()) {
            return;
        }
        SinkLog.i(TAG, "pause");
        handler.removeMessages(MSG_SCAN_LELINK);
        handler.removeMessages(MSG_SCAN_DLNA);
    }

    public void onPageStop() {
        if (handler == null) {
            return;
        }
        // No isMonitorEnabled check here; only the per-check switches apply.
        checkDlnaAlive();
        checkLelinkAlive();
    }

    public void updateNames(String[] urls) {
        if (handler == null || !Session.getInstance().getCloudConfig().isMonitorEnabled()) {
            return;
        }
        SinkLog.i(TAG, "start dlna");
        dlnaFailCount = 0;
        dlnaUrls = urls;
        handler.removeMessages(MSG_SCAN_DLNA);
        handler.sendEmptyMessage(MSG_SCAN_DLNA);
    }

    final void checkDlnaAlive() {
        if (handler == null) {
            return;
        }
        SwitchAnalyzer switchAnalyzer = Session.getInstance().getCloudConfig();
        // A null config lets the check run; only an explicit off switch stops it.
        if (switchAnalyzer != null && !switchAnalyzer.isDlnaMonitorEnabled()) {
            return;
        }
        if (dlnaUrls == null || dlnaUrls.length <= 0) {
            return;
        }
        if (dlnaTask != null) {
            try {
                dlnaTask.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            dlnaTask = null;
        }
        // Each URL gets its own request and listener, all counting into dlnaFailCount. Example:
        // with two URLs that both fail, one round leaves the count at 2, and the first failure of
        // the next round reaches 3 and reports.
        for (int i = 0; i < dlnaUrls.length; i++) {
            AsyncHttpParameter in = new AsyncHttpParameter(dlnaUrls[i], "");
            in.in.connectTimeout = 3 * 1000;
            in.in.readTimeout = 3 * 1000;
            dlnaTask = AsyncManager.getInstance().exeHttpTask(in, new DlnaSearchResultListener(this));
        }
    }

    final void checkLelinkAlive() {
        if (handler == null) {
            return;
        }
        SwitchAnalyzer switchAnalyzer = Session.getInstance().getCloudConfig();
        if (switchAnalyzer != null && !switchAnalyzer.isLelinkMonitorEnabled()) {
            return;
        }
        if (lelinkTask != null) {
            try {
                lelinkTask.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            lelinkTask = null;
        }
        // The handle is kept so the next check or release can cancel it.
        lelinkTask = AsyncManager.getInstance().exeRunnable(new ScanLelinkTask(this), null);
    }

    final void scheduleLelinkTimeout() {
        if (handler != null) {
            handler.removeMessages(MSG_CHECK_TIMEOUT);
            // Removing first leaves a single pending timeout, restarted at 30 s by each scan.
            handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, HEARTBEAT_TIMEOUT);
        }
    }

    final void cancelLelinkTimeout() {
        if (handler != null) {
            handler.removeMessages(MSG_CHECK_TIMEOUT);
        }
    }

    public void release() {
        // With monitoring switched off nothing is released and handler stays set.
        if (!Session.getInstance().getCloudConfig().isMonitorEnabled()) {
            return;
        }
        SinkLog.i(TAG, "release");
        dlnaFailCount = 0;
        lelinkFailCount = 0;
        if (lelinkTask != null) {
            try {
                lelinkTask.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            lelinkTask = null;
        }

        if (dlnaTask != null) {
            try {
                dlnaTask.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            dlnaTask = null;
        }

        if (mdnsHandler != null) {
            try {
                mdnsHandler.release();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mdnsHandler = null;
        }

        // Cleared last, since cancelLelinkTimeout needs the handler still set.
        if (handler != null) {
            handler.removeMessages(MSG_SCAN_LELINK);
            handler.removeMessages(MSG_SCAN_DLNA);
            cancelLelinkTimeout();
            handler = null;
        }
    }
}
