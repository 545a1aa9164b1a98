/*
 * Builds and sends cloud ad requests, filters the ad lists they return, and forwards view,
 * view-end and toast reports to third-party monitor URLs through ThirdReporter. Every request
 * entry point ends in requestADByUrlAndCache. It first queues a cleanup of cached ad videos, then
 * builds a query map from the request bean, the Session singleton and device identifiers, and
 * hands it to AsyncManager with an AdRequestResultListener. That listener clears requestTask and
 * calls the ADCallback stored by setCallback, so setCallback must run before a request if its
 * result is to be delivered. release cancels the outstanding task and drops the callback.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.ADCallback;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADRequest {
    private static final String TAG = "AD_ADRequest";

    /**
     * Adds no members of its own; it only re-exposes the listener interface from the electronic
     * package under this class.
     */
    public interface ADRequestListener extends com.hpplay.sdk.sink.business.ads.electronic.ADRequestListener {
    }

    /**
     * Read directly by AdRequestResultListener through package access; set to null by release,
     * after which results are parsed but not delivered.
     */
    ADCallback callback;

    private Context context;
    /**
     * Handle of the request in flight. AdRequestResultListener sets it to null when the result
     * arrives, so release only cancels while a request is still outstanding.
     */
    AsyncTask requestTask;

    public ADRequest(Context context) {
        this.context = context;
    }

    /**
     * Uses the default ad URL and leaves cache false, so the server's timeout and retry settings
     * are not saved.
     */
    public void requestAD(ADRequestBean requestBean) {
        requestADByUrlAndCache(CloudUrls.AD_REQUEST_URL, requestBean, false);
    }

    /**
     * With cache true, a parsed response has its adtout and adrnum written to Preference by the
     * result listener.
     */
    public void requestADWithCache(ADRequestBean requestBean, boolean cache) {
        requestADByUrlAndCache(CloudUrls.AD_REQUEST_URL, requestBean, cache);
    }

    public void requestADByUrl(String clistUrl, ADRequestBean requestBean) {
        requestADByUrlAndCache(clistUrl, requestBean, false);
    }

    public void requestADByUrlAndCache(String clistUrl, ADRequestBean requestBean, boolean cache) {
        // The cleanup is only queued and not awaited, so it can run at the same time as the HTTP
        // request below.
        AsyncManager.getInstance().exeRunnable(new RemoveInvalidVideoTask(this), null);
        String adpos = requestBean.adPosition;
        String requestId = requestBean.requestId;
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("adpos", adpos);
        // The BSSID and the bean's MAC are sent with colons removed and upper-cased, e.g.
        // "aa:bb:cc" becomes "AABBCC".
        params.put("bssid", SinkUtils.removeColons(ApUtil.getBssid(context)).toUpperCase());
        params.put("tid", session.tid);
        params.put("appid", session.appId);
        params.put("cappid", requestBean.cAppId);
        params.put("idfa", requestBean.idfa);
        params.put("imei", requestBean.imei);
        params.put("m_mac", SinkUtils.removeColons(requestBean.m_mac).toUpperCase());
        params.put("uid", session.getUid(context) + "");
        params.put("hid", session.getHid());
        params.put("s", requestBean.sessionId);               //当前session唯一id
        params.put("androidid", SinkUtils.getDeviceId(context));
        params.put("uri", requestBean.uri);
        params.put("version", "5.1");
        params.put("rsv", SinkUtils.getSdkVersionString());
        params.put("mac", MacAddressUtil.getMacMd5(context));

        // Source-video fields are added only when the parser has player info for this URI; suid is
        // further skipped when empty, while suuid, sssid and stid are always put in that case.
        PlayerInfoBean playerInfoBean = Session.getInstance().
                getParser(context).getPlayerInfo(requestBean.uri);
        if (playerInfoBean != null) {
            String videoId = Session.getInstance().
                    getParser(context).getSuid(requestBean.uri);
            if (!TextUtils.isEmpty(videoId)) {
                params.put("suid", videoId);
            }
            params.put("suuid", playerInfoBean.vuuid);
            params.put("sssid", playerInfoBean.vsession);
            params.put("stid", playerInfoBean.tid);
        }
        if (SinkConfig.isApkMode) {
            params.put("apk_ver", SinkUtils.getVersionCode(context) + "");
        }
        params.put("uuid", requestBean.uuid);
        params.put("ssid", requestBean.ssid);
        if (!TextUtils.isEmpty(requestBean.url)) {
            try {
                // The media URL is URL-encoded as UTF-8 so it can sit inside the query; if
                // encoding throws, only this parameter is dropped and the request still goes out.
                params.put("url", URLEncoder.encode(requestBean.url, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // Ad position "1" asks for both stype values 1 and 2.
        if (String.valueOf(1).equals(requestBean.adPosition)) {
            params.put("stype", "1,2");
        }
        if (!TextUtils.isEmpty(requestBean.sceneVid)) {
            params.put("vid", requestBean.sceneVid);
        }
        if (!TextUtils.isEmpty(requestBean.sceneSid)) {
            params.put("sid", requestBean.sceneSid);
        }
        params.put("model", session.getModel());
        if (!TextUtils.isEmpty(requestBean.tvhid)) {
            params.put("tvhid", requestBean.tvhid);
        }
        if (!TextUtils.isEmpty(requestBean.itvCid)) {
            params.put("itvCid", requestBean.itvCid);
        }
        // The query is built twice, once for the log and once for the request, so both show the
        // same string.
        SinkLog.i(TAG, "requestAD " + clistUrl + "?" + SinkUtils.mapToQuery(params));
        AsyncHttpParameter parameter = new AsyncHttpParameter(clistUrl, SinkUtils.mapToQuery(params));
        parameter.in.tryCount = requestBean.tryCount;
        parameter.in.requestMethod = 1;
        // The id is echoed back to the callback as requestId; VideoPatchADCallback compares it
        // with its current id to drop answers to superseded requests.
        if (!TextUtils.isEmpty(requestId)) {
            parameter.in.id = requestId;
        }
        AdRequestResultListener listener = new AdRequestResultListener(this, adpos, cache);
        // The returned task is kept so release can cancel it.
        requestTask = AsyncManager.getInstance().exeHttpTaskWithoutParallel(parameter, listener);
    }

    /**
     * A new ThirdReporter is made per report; hasDuration is false, so any __DURATION__ macro
     * stays as literal text in the URL.
     */
    public static void reportShowAD(Context context, ADInfo info, String pvUrl) {
        SinkLog.i(TAG, "reportShowAD");
        ThirdReporter reporter = new ThirdReporter();
        reporter.reportShowAD(context, info, pvUrl, false, 0);
    }

    /**
     * Same path as reportShowAD, but the duration fills the __DURATION__ macro in the end URL.
     */
    public static void reportEndAD(Context context, ADInfo info, String pvEndUrl, int duration) {
        SinkLog.i(TAG, "reportEndAD");
        ThirdReporter reporter = new ThirdReporter();
        reporter.reportShowAD(context, info, pvEndUrl, true, duration);
    }

    public static void reportToast(Context context, String toastUrl, int cid, String ads) {
        ThirdReporter reporter = new ThirdReporter();
        reporter.reportToast(context, toastUrl, cid, ads);
    }

    public void setCallback(ADCallback callback) {
        this.callback = callback;
    }

    /**
     * Filters adBean.data in place and returns that same list, not a copy. It removes null
     * entries, entries whose ef is not 1, types missing from adTypes, and type 2 entries without
     * md5. It returns null when the bean or its data is null, and an empty list comes back
     * unchanged. For example, entries {ef 1, t 2, md5 empty} and {ef 1, t 1} with adTypes [1, 2]
     * leave only the second.
     */
    public List<ADBean.DataBean> getValidADs(ADBean adBean, List<Integer> adTypes) {
        List<ADBean.DataBean> validList = null;
        if (adBean == null || adBean.data == null) {
            SinkLog.i(TAG, "getValidADs invalid adBean " + adBean);
        } else {
            SinkLog.i(TAG, "getValidADs adBean size " + adBean.data.size());
            validList = adBean.data;
            if (validList.size() > 0) {
                Iterator<ADBean.DataBean> iterator = validList.iterator();
                while (iterator.hasNext()) {
                    ADBean.DataBean record = iterator.next();
                    if (record == null) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs null clistBean");
                        continue;
                    }
                    if (record.ef != 1) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs wrong ef " + record.ef);
                        continue;
                    }
                    if (!adTypes.contains(record.t)) {
                        SinkLog.w(TAG, "getValidADs nonsupport type " + record.t);
                        iterator.remove();
                        continue;
                    }
                    if (record.t == 2 && TextUtils.isEmpty(record.md5)) {
                        SinkLog.w(TAG, "getValidADs video must provide md5");
                        iterator.remove();
                    }
                }
            }
        }
        return validList;
    }

    /**
     * Same in-place filtering as getValidADs but with only the null and type checks; ef and md5
     * are not examined, and a null bean returns null without a log.
     */
    public List<ADBean.DataBean> filterValidADs(ADBean adBean, List<Integer> adTypes) {
        List<ADBean.DataBean> validList = null;
        if (adBean != null && adBean.data != null) {
            validList = adBean.data;
            if (validList.size() > 0) {
                Iterator<ADBean.DataBean> iterator = validList.iterator();
                while (iterator.hasNext()) {
                    ADBean.DataBean record = iterator.next();
                    if (record == null) {
                        iterator.remove();
                        SinkLog.w(TAG, "getValidADs null clistBean");
                        continue;
                    }
                    if (!adTypes.contains(record.t)) {
                        SinkLog.w(TAG, "getValidADs nonsupport type " + record.t);
                        iterator.remove();
                        continue;
                    }
                }
            }
        }
        return validList;
    }

    /**
     * Acts only while requestTask is non-null. Once the listener has cleared it, the callback is
     * kept. A cancelled request that still reaches the listener with resultType 2 is only logged.
     */
    public void release() {
        if (requestTask != null) {
            SinkLog.i(TAG, "release");
            requestTask.cancel(true);
            callback = null;
        }
    }

}
