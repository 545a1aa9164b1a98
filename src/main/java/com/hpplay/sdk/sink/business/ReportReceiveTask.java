/*
 * Reports that a cast was received. It prefers the bean the session already stores under the
 * cast's key and fills that bean from the incoming parameters. A missing urlID or sourceMac is
 * copied over, while castHandleType is always overwritten. The stored bean is therefore changed in
 * place before CastDataReport sends it.
 */
package com.hpplay.sdk.sink.business;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ReportReceiveTask implements Runnable {
    final OutParameters parameters;
    final Dispatcher dispatcher;

    ReportReceiveTask(Dispatcher dispatcher, OutParameters parameters) {
        this.dispatcher = dispatcher;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        SinkLog.i(Dispatcher.TAG, "reportReceive ");
        if (parameters == null) {
            // With null parameters only an identity hash of 0 is logged, and nothing is reported.
            SinkLog.w(Dispatcher.TAG, "reportReceive playInfo out:" + System.identityHashCode(parameters));
            return;
        }
        OutParameters reportBean = dispatcher.session.outParameters.get(parameters.getKey());
        if (reportBean == null) {
            SinkLog.w(Dispatcher.TAG, "reportReceive no report bean found, use playInfo instead");
            // Without a stored bean, the incoming parameters themselves are reported.
            reportBean = parameters;
        }
        if (TextUtils.isEmpty(reportBean.urlID)) {
            reportBean.urlID = parameters.urlID;
        }
        if (TextUtils.isEmpty(reportBean.sourceMac)) {
            reportBean.sourceMac = parameters.sourceMac;
        }
        reportBean.castHandleType = parameters.castHandleType;

        SinkLog.i(Dispatcher.TAG, "reportReceive reportBean: " + reportBean);
        CastDataReport.reportCastReceiver(reportBean);
    }
}
