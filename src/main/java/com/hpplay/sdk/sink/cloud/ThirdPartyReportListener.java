/*
 * Completion listener for each third-party report request; it ignores the outcome, so a failed
 * report is neither retried nor logged.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;

class ThirdPartyReportListener implements AsyncHttpRequestListener {
    final ThirdPartyDataReporter reporter;

    ThirdPartyReportListener(final ThirdPartyDataReporter owner) {
        reporter = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // 上报结果无需处理
    }
}
