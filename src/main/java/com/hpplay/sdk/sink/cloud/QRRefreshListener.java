/*
 * Handles the QR info refresh response and restarts the QR task with the expiry it returned. On
 * success with data, expire_time becomes castStatus and create_time becomes lastUpdateTime; a
 * failed request sets lastUpdateTime to -1. Both paths notify QR and mini-program QR readiness.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class QRRefreshListener implements AsyncHttpRequestListener {
    final AuthSDK authSdk;

    QRRefreshListener(AuthSDK authSDK) {
        this.authSdk = authSDK;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // Expiry passed to startQrTask; it stays 1 when the request fails or the body or its data
        // is missing.
        int i = 1;
        if (asyncHttpParameter.out.resultType == 0) {
            RefreshQRBean data = JsonWrapper.fromJson(asyncHttpParameter.out.result, RefreshQRBean.class);
            if (data != null) {
                if (data.status == 401 || data.status == 410) {
                    SinkLog.w("AuthSDK", "requestQRInfo,token expired");
                    Session.getInstance().getAuthSdk().requestAuth();
                    // Returning here skips the readiness notices and startQrTask; the new auth
                    // result starts the QR task instead.
                    return;
                } else if (data.data != null) {
                    i = data.data.expire_time;
                    this.authSdk.session.castStatus = i;
                    Session.getInstance().lastUpdateTime = data.data.create_time;
                }
            }
            SinkLog.i("AuthSDK", "requestQRInfo result: " + asyncHttpParameter.out.result);
        } else {
            SinkLog.i("AuthSDK", "requestQRInfo failed: ");
            Session.getInstance().lastUpdateTime = -1;
        }
        CreateUtils.notifyQrReady(this.authSdk.context);
        CreateUtils.notifyMiniProgramQrReady(this.authSdk.context);
        this.authSdk.startQrTask(i);
    }
}
