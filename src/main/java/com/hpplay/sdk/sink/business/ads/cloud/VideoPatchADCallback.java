/*
 * Handles the answer to a video patch ad request. Answers whose request id no longer matches
 * VideoPatchADRequest.requestId are dropped. Otherwise the timeout is stopped and the callback
 * either hands valid ads to the listener, starts a retry, or reports the failure. It reads and
 * writes VideoPatchADRequest's package-level fields directly.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.ads.ADCallback;
import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VideoPatchADCallback implements ADCallback {

    final VideoPatchADRequest videoRequest;
    final OutParameters parameters;

    VideoPatchADCallback(VideoPatchADRequest videoRequest, OutParameters parameters) {
        this.videoRequest = videoRequest;
        this.parameters = parameters;
    }

    @Override
    public void onRequestAD(String adpos, String requestId, ADBean adBean) {
        boolean hasVideoAd = false;
        int adCount = 0;
        // The id was sent as the string form of the int counter; a cancel or a new request
        // increments it, so a late answer fails this check and is ignored.
        if (!TextUtils.equals("" + videoRequest.requestId, requestId)) {
            SinkLog.w("AD_VideoPatchADRequest", "requestVideoPatchAD ignore, different requestId,requestId: " + requestId);
            return;
        }
        // Cleared so interruptRequest no longer reports an interrupt for a request that has
        // already answered.
        videoRequest.pendingParameters = null;
        videoRequest.cancelTimeoutCheck();
        // A usable answer needs status 200 and non-null data; getValidADs then filters that data
        // list in place and returns it.
        if (adBean != null && adBean.status == 200 && adBean.data != null) {
            adCount = adBean.data.size();
            videoRequest.adList = videoRequest.adRequest.getValidADs(adBean, videoRequest.adTypes);
            if (videoRequest.adList != null && videoRequest.adList.size() > 0) {
                SinkLog.i("AD_VideoPatchADRequest", "requestVideoPatchAD request,has valid ad");
                hasVideoAd = true;
            } else {
                SinkLog.i("AD_VideoPatchADRequest", "requestVideoPatchAD request, has no valid ad");
                // When no valid ad is left and the VIP feature is held, the business entity shows
                // the jump-ad tip.
                if(RightsManager.getInstance().hasVipFeature("LEBO_MAD")) {
                    BusinessEntity businessEntity = UiSession.getInstance().getBusinessEntity();
                    if (businessEntity != null) {
                        businessEntity.showJumpADTip();
                    }
                }
            }
        } else {
            // A failed or non-200 answer with attempts left sends again and returns without
            // notifying anyone. With retryCount 2, the first failure sees currentRetry 1 and
            // retries; the second sees 2 and falls through.
            if (videoRequest.currentRetry < videoRequest.retryCount) {
                videoRequest.toRequestVideoAD();
                return;
            }
            SinkLog.i("AD_VideoPatchADRequest", "requestVideoPatchAD request, ad failed or no ad");
        }
        if (hasVideoAd) {
                if (videoRequest.listener != null) {
                    videoRequest.listener.onRequest(parameters, true, videoRequest.adList);
                }
        } else {
            videoRequest.callbackInvalidAD(parameters);
            // Error codes: null bean gives 208012, non-200 status gives 208013, and non-empty data
            // that was filtered to nothing gives 208014. Status 200 with null or empty data leaves
            // the code null, so the result is reported as a success.
            String errorCode = null;
            if (adBean == null) {
                errorCode = "208012";
            } else if (adBean.status != 200) {
                errorCode = "208013";
            } else if (adBean.data != null && adCount != 0) {
                errorCode = "208014";
                SinkLog.w("AD_VideoPatchADRequest", "requestVideoPatchAD invalid ad data " + adBean.data.size());
            }
            videoRequest.reportResult(parameters, TextUtils.isEmpty(errorCode), errorCode);
        }
    }
}
