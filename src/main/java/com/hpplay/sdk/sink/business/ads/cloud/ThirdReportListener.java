/*
 * Completion callback for third-party monitor reports; it only writes the result type and URL to
 * the log, so a failed report leaves no trace beyond that line.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Logs the answer of a third-party monitor; the report is sent once and not retried.
 */
class ThirdReportListener implements AsyncHttpRequestListener {
    final ThirdReporter reporter;

    ThirdReportListener(ThirdReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.i("AD_ThirdReporter", "report result: " + parameter.out.resultType + " " + parameter.in.requestUrl);
    }
}
