/*
 * Receives the cloud reply for one ElectronicADRequest call and turns it into that request's
 * outcome. It drops replies whose ID no longer matches the request's counter, clears the pending
 * state and timeout, filters the returned ads by the request's types, and then either hands the
 * valid list to the request listener or reports an invalid result with an error code.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.ADCallback;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AdRequestResultListener implements ADCallback {
    final ElectronicADRequest request;
    final OutParameters parameters;

    AdRequestResultListener(ElectronicADRequest request, OutParameters parameters) {
        this.request = request;
        this.parameters = parameters;
    }

    @Override
    public void onRequestAD(String keyCode, String requestID, ADBean adBean) {
        // The request counter rises on every new request and on every cancel, so a reply carrying
        // an older ID is stale and must not touch the current state.
        if (!TextUtils.equals("" + request.requestId, requestID)) {
            SinkLog.w("AD_ElectronicADRequest", "requestInteractionAD ignore, different requestId,requestId: " + requestID);
            return;
        }
        // Clearing pendingParams and the timeout first marks the request as answered, so a later
        // interruptRequest does not report it again.
        request.pendingParams = null;
        request.cancelTimeoutCheck();
        boolean hasValidAds = false;
        int size = 0;
        if (adBean != null && adBean.status == 200
                && adBean.data != null) {
            size = adBean.data.size();
            // Filtering runs only for a status of 200 with a non-null data list; the filtered list
            // is stored on the request even when it is empty.
            request.ads = request.adRequest.filterValidADs(adBean, request.adTypes);
            if (request.ads != null && request.ads.size() > 0) {
                hasValidAds = true;
                SinkLog.i("AD_ElectronicADRequest", "requestInteractionAD request,has valid ad");
            } else {
                SinkLog.i("AD_ElectronicADRequest", "requestInteractionAD request, has no valid ad");
            }
        } else {
            SinkLog.i("AD_ElectronicADRequest", "requestInteractionAD request, ad failed or no ad");
        }
        if (hasValidAds) {
            if (request.listener != null) {
                request.listener.onRequest(parameters, true, request.ads);
            }
        } else {
            request.callbackInvalidAd(parameters);
            // The error code comes from the first failing check: a null bean gives 208012, a
            // status other than 200 gives 208013, and a 200 reply whose non-empty data held no
            // valid ad gives 208014. A 200 reply with null or empty data leaves errorCode null, so
            // notifyResult receives success as true.
            String errorCode = null;
            if (adBean == null) {
                errorCode = "208012";
            } else if (adBean.status != 200) {
                errorCode = "208013";
            } else if (adBean.data != null && size != 0) {
                SinkLog.w("AD_ElectronicADRequest", "requestInteractionAD invalid ad data " + adBean.data.size());
                errorCode = "208014";
            }
            request.notifyResult(parameters, TextUtils.isEmpty(errorCode), errorCode);
        }
    }

}
