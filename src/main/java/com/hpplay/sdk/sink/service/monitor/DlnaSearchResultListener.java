/*
 * Handles the result of one DLNA probe request and keeps the DLNA check cycle going. A success
 * resets monitor.dlnaFailCount and schedules the next probe in three minutes; a failure retries
 * after one minute until the third consecutive failure, which reports and resets.
 */
package com.hpplay.sdk.sink.service.monitor;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DlnaSearchResultListener implements AsyncHttpRequestListener {
    final Monitor monitor;

    DlnaSearchResultListener(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter in) {
        // Null or empty results count neither way and schedule nothing, so the cycle then waits
        // for updateNames or onPageStop.
        if (in == null || in.out == null || TextUtils.isEmpty(in.out.result)) {
            return;
        }

        if (in.out.resultType == 1) { // request failed
            ++monitor.dlnaFailCount;
            // Example: failures 1 and 2 retry after 60 s; failure 3 reports, resets the count to 0
            // and schedules no retry.
            if (monitor.dlnaFailCount >= 3) {
                SinkLog.w("Monitor", "dlna search failed");
                monitor.dlnaFailCount = 0;
                SinkDataReport.getInstance().report("100106002");
            } else if (monitor.handler != null) {
                // A result arriving after release finds monitor.handler null and schedules nothing.
                monitor.handler.removeMessages(11);
                monitor.handler.sendEmptyMessageDelayed(11, 60000L);
            }

        } else if (in.out.resultType == 0) { // request succeeded
            SinkLog.i("Monitor", "dlna is alive");
            monitor.dlnaFailCount = 0;
            if (monitor.handler != null) {
                // Removing first keeps a single pending probe even when several URLs succeed.
                monitor.handler.removeMessages(11);
                monitor.handler.sendEmptyMessageDelayed(11, 180000L);
            }
        }
    }
}
