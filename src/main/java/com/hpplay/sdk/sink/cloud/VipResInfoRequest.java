/*
 * Builds a resource-info query from Session values (appid, uid, token), the device language code
 * and the sourceIds string. It sends the query to vipAuthUrl + "/resinfo" through AsyncManager.
 * The reply goes to a VipResInfoListener built with this request.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the VIP server for the texts and URLs of the given resource ids (e.g. the USB mirror buy
 * and login pages); the answer goes to callback through VipResInfoListener.
 */
public class VipResInfoRequest {
    private static final String TAG = "VipResInfoRequest";
    private Context context;
    Session session;
    /**
     * Package-visible, so the VipResInfoListener built with this request can reach it; it should
     * be set before requestResInfo.
     */
    VipResInfoCallback callback;

    public VipResInfoRequest(Context context) {
        this.context = context;
        session = Session.getInstance();
    }

    public void setCallback(VipResInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call starts a new task; earlier tasks are neither tracked nor cancelled here, unlike in
     * VipAuthSDK.
     */
    public void requestResInfo(String sourceIds) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", session.appId);
        params.put("uid", session.getUid(context));
        params.put("token", session.token);
        params.put("language", Resource.getLanguageCode(context));
        params.put("sidStr", sourceIds);
        SinkLog.i(TAG, "requestResInfo " + sourceIds);
        // No requestMethod is set here, so AsyncHttpParameter keeps its default, whereas
        // VipAuthSDK sets it to 1.
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudUrls.vipAuthUrl + "/resinfo", SinkUtils.mapToQuery(params));
        AsyncManager.getInstance().exeHttpTask(parameter, new VipResInfoListener(this));
    }
}
