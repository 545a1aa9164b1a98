/*
 * Runs the patch ad request that comes before a cast video. requestVideoPatchAD checks
 * eligibility, increments requestId and builds the request bean. toRequestVideoAD then sends it
 * through ADRequest with caching on and arms a main-thread timeout with RetryTimeoutTask.
 * VideoPatchADCallback handles the answer and calls toRequestVideoAD again until currentRetry
 * reaches retryCount. cancelRequest and interruptRequest also increment requestId so late answers
 * are ignored, and they notify the listener. pendingParameters marks a request still waiting for
 * its answer.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

public class VideoPatchADRequest {

    private final String TAG = "AD_VideoPatchADRequest";

    ADRequest adRequest;

    OutParameters parameters;

    /**
     * 上一次广告请求的参数，重试时复用
     */
    private ADRequestBean requestBean;
    /**
     * Set when a request starts and cleared when an answer passes the id check or on cancel;
     * interruptRequest reports an interrupt only while it is non-null.
     */
    OutParameters pendingParameters;
    // 上一次广告请求的投屏媒资信息，用于构造请求和上报
    private String videoKey;

    // 支持的广告类型
    List<Integer> adTypes = CreateUtils.getSupportedAdTypes();

    VideoPatchListener listener;

    List<ADBean.DataBean> adList;

    // 广告请求ID，新投屏或取消时更新此ID，只有最后一次请求的回调有效
    int requestId = 0;

    /**
     * Timeout in milliseconds, used when Preference holds no positive ad timeout.
     */
    private final int DEFAULT_CONNECT_TIMEOUT = 2000;

    // 广告请求重试次数
    int retryCount = 0;

    // 当前广告的请求次数
    int currentRetry = 0;

    /**
     * Bound to the main looper, so the posted timeout task runs on the main thread.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private Runnable timeoutRunnable;

    public VideoPatchADRequest(Context context) {
        timeoutRunnable = new RetryTimeoutTask(this);
        adRequest = new ADRequest(context);
        requestId = 0;
    }

    public boolean requestVideoPatchAD(OutParameters parameters, String videoKey) {
        boolean canRequest = canRequestAD(parameters);
        if (canRequest) {
            // Clears any timeout still armed by the previous request before starting a new one.
            cancelTimeoutCheck();
            this.pendingParameters = this.parameters = parameters;
            // A new callback bound to these parameters replaces the previous one on the shared
            // ADRequest.
            VideoPatchADCallback callback = new VideoPatchADCallback(this, parameters);
            adRequest.setCallback(callback);
            this.videoKey = videoKey;
            // 新的请求ID
            requestId ++;
            // 重置上次结果，等待广告回调
            adList = null;
            currentRetry = 0;
            SinkLog.i(TAG, "requestVideoPatchAD mRequestID: " + requestId);

            ADRequestBean requestBean = CreateUtils.createAdRequestBean(parameters, this.videoKey, 1);
            requestBean.requestId = "" + requestId; // 通过requestId过滤重复请求
            //鉴权的ssid和uuid
            VipAuthSetting vipAuthSetting = Session.getInstance().getVipAuthSdk().getVipAuthSetting();
            if(vipAuthSetting != null) {
                requestBean.ssid = vipAuthSetting.ssid;
                requestBean.uuid = vipAuthSetting.uuid;
            }

            if(TextUtils.isEmpty(requestBean.ssid)) {
                requestBean.ssid = Session.getInstance().getBusinessHelper().getCompanyAccount();
            }

            if(TextUtils.isEmpty(requestBean.uuid)) {
                requestBean.uuid = Session.getInstance().getBusinessHelper().getCompanyAccount();
            }

            this.requestBean = requestBean;
            // Total attempts, counting the first send: the cached adrnum when positive, else 1. A
            // stored 0 gives one attempt; a stored 3 gives three.
            int cacheRetryCount = Preference.getInstance().getAdRetryNum();
            retryCount = cacheRetryCount > 0 ? cacheRetryCount : 1 ;
            SinkLog.i(TAG, "requestVideoPatchAD mRetryCount=" + retryCount + "  cacheRetryCount=" + cacheRetryCount);
            toRequestVideoAD();
        }
        return canRequest;
    }

    final void toRequestVideoAD(){
        SinkLog.i(TAG, "toRequestVideoAD mCurrentRetryTime=" + currentRetry);
        // Does nothing once attempts are used up or before any request bean exists; currentRetry
        // is incremented only after a send.
        if (currentRetry < retryCount  && requestBean != null ) {
            adRequest.requestADWithCache(requestBean,true);
            if (timeoutHandler != null) {
                int cacheConnectTimeout = Preference.getInstance().getAdTimeout();
                // A stored timeout of 0 or less gives 2000 ms; a stored 3500 gives 3500 ms.
                int connectTimeout = (cacheConnectTimeout <= 0 ? DEFAULT_CONNECT_TIMEOUT : cacheConnectTimeout );
                SinkLog.i(TAG, "cacheRetryCount cacheConnectTimeout=" + cacheConnectTimeout+ " connectTimeout=" + connectTimeout);
                // The same Runnable is posted on each attempt, so cancelTimeoutCheck removes
                // whichever one is armed.
                timeoutHandler.postDelayed(timeoutRunnable, connectTimeout );
            }
            currentRetry++;
        }
    }

    /**
     * True only when the cloud config enables ads, the URL is not local, castType is 1, and
     * mimeType is 102 or 0.
     */
    public boolean canRequestAD(OutParameters parameters) {
        boolean canRequest = false;
        boolean enableAd = Session.getInstance().getCloudConfig().isAdEnabled();
        boolean localUrl = SinkUtils.isLocalUrl(parameters.url);
        if (!enableAd || localUrl) {
            SinkLog.i(TAG, "canRequestAD false,isLocalUrl: " + localUrl);
        } else {
            if (parameters.castType == 1 && (parameters.mimeType == 102 || parameters.mimeType == 0)) {
                SinkLog.i(TAG, "canRequestAD true,mime type is video");
                canRequest = true;
            }
         }
        return canRequest;
    }

    public List<ADBean.DataBean> getAdList() {
        return adList;
    }

    public void setListener(VideoPatchListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener this request produced no ad, passing null for the list.
     */
    final void callbackInvalidAD(OutParameters parameters) {
        SinkLog.i(TAG, "callbackInvalidAD key: " + parameters.getKey());
        if (listener != null) {
            listener.onRequest(parameters, false, null);
        }
    }

    /**
     * The report uses the videoKey of the most recent request, not one tied to the given
     * parameters.
     */
    final void reportResult(OutParameters parameters, boolean success, String errorCode) {
        SinkDataReport.getInstance().reportAdRequestDetail(parameters, "", videoKey, 0, 0,
                false, success, errorCode);
    }

    final void cancelTimeoutCheck() {
        SinkLog.i(TAG, "cancelTimeoutCheck");
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Reports 208016 only for a request still waiting for its answer, then cancels it as
     * cancelRequest does.
     */
    public void interruptRequest() {
        if (pendingParameters != null) {
            SinkLog.i(TAG, "interruptRequest report interrupt");
            reportResult(pendingParameters, false, "208016");
        }
        cancelRequest();
    }

    /**
     * Incrementing requestId makes any late answer fail the callback's id check. The listener
     * receives the last request's parameters, which are null if no request was ever made. release
     * cancels the HTTP task and drops ADRequest's callback only while a task is still outstanding.
     */
    public void cancelRequest() {
        SinkLog.i(TAG, "cancelRequest");
        adList = null;
        pendingParameters = null;
        requestId++;
        cancelTimeoutCheck();
        if (listener != null) {
            listener.onCancelRequest(parameters);
        }
        if (adRequest != null) {
            adRequest.release();
        }
    }
}
