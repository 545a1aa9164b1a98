/*
 * Handles the response to the login report sent after authentication: on a successful request it
 * logs the result and records the login report time once.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AuthReportListener implements AsyncHttpRequestListener {
    final AuthResultListener authResult;

    AuthReportListener(AuthResultListener authResultListener) {
        this.authResult = authResultListener;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        if (asyncHttpParameter.out.resultType == 0) {
            SinkLog.i("AuthSDK", "authSDK report, type: " + asyncHttpParameter.out.resultType + " result:[" + asyncHttpParameter.out.result + "]");
            // Only the first successful report is recorded; a stored time above zero is kept, so
            // later reports never move it forward.
            if (Preference.getInstance().getLoginReportTime() <= 0) {
                Preference.getInstance().setLoginReportTime(System.currentTimeMillis());
            }
        }
    }
}
