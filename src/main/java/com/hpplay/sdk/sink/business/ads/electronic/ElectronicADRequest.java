/*
 * Sends one interaction ad request at a time for a cast and reports the result to an
 * ADRequestListener. requestAd checks eligibility, stores the parameters, bumps requestId,
 * registers an AdRequestResultListener on the shared ADRequest and posts a 5 second timeout; the
 * reply listener then reads and clears this object's package fields. cancelRequest and
 * interruptRequest bump requestId again so that late replies are dropped.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.content.Context;
import android.os.Handler;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

public class ElectronicADRequest {
    private final String TAG = "AD_ElectronicADRequest";
    private final int TIMEOUT_MS = 5 * 1000;
    private Context context;
    ADRequest adRequest;
    List<Integer> adTypes;
    /**
     * Set while a request awaits its reply; the reply or cancelRequest clears it, and
     * interruptRequest reports only while it is set.
     */
    OutParameters pendingParams;
    List<ADBean.DataBean> ads;

    ADRequestListener listener;
    /**
     * Incremented by every sent request and every cancelRequest; only replies carrying the current
     * value are handled.
     */
    int requestId;

    private String requestKey;

    private Handler handler;
    private Runnable timeoutTask;
    /**
     * Parameters of the latest request; unlike pendingParams it survives the reply, so
     * onCancelRequest still receives them.
     */
    OutParameters currentParams;

    public ElectronicADRequest(Context context) {
        adTypes = CreateUtils.createTypeListWithTwo();
        requestId = 0;
        // The no-argument Handler binds to the calling thread's Looper, so this object must be
        // built on a thread that has one; the timeout runs on that thread.
        handler = new Handler();
        timeoutTask = new TimeoutRunnable(this);
        this.context = context;
        adRequest = new ADRequest(context);
    }

    public void setListener(ADRequestListener listener) {
        this.listener = listener;
    }


    public void requestAd(OutParameters parameters, ADBean.DataBean bean, String key) {

        // When canRequestAd is false, nothing is sent and the listener is not called.
        if (canRequestAd(parameters)) {
            // Removing any earlier timeout keeps only one pending TimeoutRunnable, timed from this
            // request.
            cancelTimeoutCheck();
            currentParams = parameters;
            pendingParams = parameters;
            AdRequestResultListener resultListener = new AdRequestResultListener(this, parameters);
            // A fresh listener carries these parameters, so each reply is reported against the
            // cast that asked for it.
            adRequest.setCallback(resultListener);
            requestKey = key;
            requestId++;
            SinkLog.i(TAG, "requestInteractionAD mRequestID: " + requestId);
            ADRequestBean requestBean = CreateUtils.createAdRequestBean(parameters, requestKey, 1);
            requestBean.requestId = "" + requestId;
            requestBean.tvhid = Session.getInstance().getHid();
            requestBean.itvCid = String.valueOf(bean.cid);
            adRequest.requestADByUrl(CloudUrls.INTERACTION_AD_URL, requestBean);
            if (handler != null) {
                handler.postDelayed(timeoutTask, TIMEOUT_MS);
            }
        }

    }

    /**
     * True only when cloud ads are enabled, parameters.url is not local, castType is 1 and
     * mimeType is 102 or 0. For example, castType 1 with mimeType 101 gives false without a log
     * line.
     */
    public boolean canRequestAd(OutParameters parameters) {
        boolean result = true;
        boolean cloudOpened = Session.getInstance().getCloudConfig().isAdEnabled();
        boolean localUrl = SinkUtils.isLocalUrl(parameters.url);
        if (!cloudOpened || localUrl) {
            result = false;
            SinkLog.i(TAG, "canRequestAD false,isLocalUrl: " + localUrl);
        } else if ((parameters.castType == 1 && (parameters.mimeType == 102 ||
                parameters.mimeType == 0))
        ) {
            SinkLog.i(TAG, "canRequestAD true,mime type is video");
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Tells the listener that the request produced no usable ad, passing a null list.
     */
    final void callbackInvalidAd(OutParameters parameters) {
        SinkLog.i(TAG, "callbackInvalidAD key: " + parameters.getKey());
        if (listener != null) {
            listener.onRequest(parameters, false, null);
        }
    }

    void notifyResult(OutParameters parameters, boolean success, String errorCode) {
    }

    final void cancelTimeoutCheck() {
        SinkLog.i(TAG, "cancelTimeoutCheck");
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }


    /**
     * Reports the interruption with code 208016 only while a request is pending, then cancels in
     * every case.
     */
    public void interruptRequest() {
        if (pendingParams != null) {
            SinkLog.i(TAG, "interruptRequest report interrupt");
            notifyResult(pendingParams, false, "208016");
        }
        cancelRequest();
    }

    /**
     * Bumping requestId makes any reply still in flight stale; the listener gets currentParams,
     * which may belong to a request that was already answered.
     */
    public void cancelRequest() {
        SinkLog.i(TAG, "cancelRequest");
        ads = null;
        pendingParams = null;
        requestId++;
        cancelTimeoutCheck();
        if (listener != null) {
            listener.onCancelRequest(currentParams);
        }
        if (adRequest != null) {
            adRequest.release();
        }
    }

}
