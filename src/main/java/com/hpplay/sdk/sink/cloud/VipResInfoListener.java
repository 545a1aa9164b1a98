/*
 * Turns the VIP resource HTTP reply into a VipResInfoCallback outcome for the owning
 * VipResInfoRequest, asking AuthSDK to re-authenticate on status 401 or 410.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VipResInfoListener implements AsyncHttpRequestListener {
    final VipResInfoRequest request;

    VipResInfoListener(final VipResInfoRequest owner) {
        request = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        SinkLog.i("VipResInfoRequest", "onRequestResult = " + asyncHttpParameter.out.result);
        // A cancelled request (type 2) and any type other than 0 end in onFailed.
        if (asyncHttpParameter.out.resultType == 2) {
            SinkLog.w("VipResInfoRequest", "onRequestResult cancel request");
            request.callback.onFailed();
        } else if (asyncHttpParameter.out.resultType == 0) {
            VipResInfoBean vipResInfoBean = (JsonWrapper.fromJson(asyncHttpParameter.out.result, VipResInfoBean.class));
            // Status 401 or 410 starts a new auth request and still reports failure for this call.
            if (vipResInfoBean != null && (vipResInfoBean.status == 401 || vipResInfoBean.status == 410)) {
                request.session.getAuthSdk().requestAuth();
                request.callback.onFailed();
            } else if (vipResInfoBean == null || vipResInfoBean.status != 200 || vipResInfoBean.data == null || vipResInfoBean.data.isEmpty()) {
                SinkLog.i("VipResInfoRequest", "onRequestResult data is illegal arugment");
                request.callback.onFailed();
            } else if (request.callback != null) {
                request.callback.onSuccess(vipResInfoBean.data);
            }
        } else {
            request.callback.onFailed();
        }
    }
}
