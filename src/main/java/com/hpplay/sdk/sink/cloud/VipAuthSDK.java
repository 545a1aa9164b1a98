/*
 * Holds the current VIP login as a VipAuthSetting with ssid and uuid, and sends the rights
 * request. login and updateSession store a setting and call requestVipAuth. That call cancels any
 * running task, builds a query from Session values plus ssid and uuid when logged in, and runs it
 * through AsyncManager with a VipAuthResultListener. handleAuthResult and notifyRights are
 * package-level steps for handling a reply. clearAuth and logout drop the setting, clear the VIP
 * info in RightsManager and set the USB limit time to 0. Messages to the app go through Session's
 * businessCallback.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.VipAuthResultBean;
import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP account of this receiver: the app (option 51) or the H5 login page sets ssid/uuid, and the
 * rights are asked from the VIP server (vipAuthUrl). Without a valid signed answer no rights are
 * kept.
 */
public class VipAuthSDK {
    private static final String TAG = "VipAuthSDK";
    Context context;
    Session session;
    private VipAuthSetting setting;
    /**
     * Only the latest request is kept; starting a new one cancels it.
     */
    private AsyncTask task;

    public VipAuthSDK(Context context) {
        this.context = context;
        session = Session.getInstance();
    }

    public void login(VipAuthSetting vipAuthSetting) {
        SinkLog.i(TAG, "login");
        // Replaces any previous setting. A setting with an empty ssid or uuid still triggers a
        // request, but without user fields, because isLogin is then false.
        setting = vipAuthSetting;
        requestVipAuth();
    }

    /** New session from the H5 login page. */
    public void updateSession(String ssid, String uuid) {
        VipAuthSetting vipAuthSetting = new VipAuthSetting();
        vipAuthSetting.ssid = ssid;
        vipAuthSetting.uuid = uuid;
        login(vipAuthSetting);
    }

    public void clearAuth() {
        SinkLog.i(TAG, "clearAuth");
        // Login info is cleared first, so a later requestVipAuth sends no session.
        clearLoginInfo();
        resetRights();
    }

    public void logout() {
        SinkLog.i(TAG, "logout");
        clearAuth();
    }

    public void clearLoginInfo() {
        setting = null;
    }

    public boolean isLogin() {
        // Both uuid and ssid must be non-empty; either one alone counts as logged out.
        return setting != null && !TextUtils.isEmpty(setting.uuid) && !TextUtils.isEmpty(setting.ssid);
    }

    public VipAuthSetting getVipAuthSetting() {
        return setting;
    }

    public VipAuthSetting getSetting() {
        return setting;
    }

    public String getUuid() {
        return setting == null ? null : setting.uuid;
    }

    public void refreshVipInfo() {
        requestVipAuth();
    }

    /** Asks the rights of this device and, when logged in, of the VIP user. */
    public void requestVipAuth() {
        if (task != null) {
            task.cancel(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("appid", session.appId);
        params.put("uid", session.getUid(context));
        params.put("hid", session.getHid());
        params.put("token", session.token);
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        // Without a login the request carries only the device parameters.
        if (isLogin()) {
            params.put("session", setting.ssid);
            params.put("uuid", setting.uuid);
        }
        // vipAuthUrl is read at call time, so a domain switch applies to the next request.
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudUrls.vipAuthUrl + "/auth", SinkUtils.mapToQuery(params));
        parameter.in.requestMethod = 1;
        task = AsyncManager.getInstance().exeHttpTask(parameter, new VipAuthResultListener(this));
    }

    public void resetRights() {
        SinkLog.i(TAG, "resetRights");
        // Null VIP info for this uid clears the stored rights, and the USB limit time drops to 0.
        RightsManager.getInstance().setReceiveVipInfo(session.getUid(context), null);
        session.getBusinessKit().setUsbLimitTime(0);
    }

    /** A signed answer without any right leaves the device without rights. */
    void handleAuthResult(VipAuthResultBean.VipAuthDataEntity data) {
        SinkLog.i(TAG, "handleAuthResult code: " + data.code);
        // Only a null or empty authinfo resets the rights; a non-empty one leaves the current
        // rights as they are.
        if (data.authinfo == null || data.authinfo.isEmpty()) {
            resetRights();
        }
    }

    /** Hands the verified rights answer to the app. */
    void notifyRights(String result) {
        // With no callback registered, the result is dropped.
        if (session.businessCallback != null) {
            session.businessCallback.onActionEvent(IBusinessCallback.ACTION_VIP_AUTH, result);
        }
    }

    /** Tells the app the VIP login ended, logoutType one of IBusinessCallback.LOGOUT_*. */
    public void callBackVipStatus(int logoutType) {
        SinkLog.i(TAG, "callBackVipStatus " + logoutType);
        if (session.businessCallback == null) {
            return;
        }
        // Payload example: logoutType 2 gives {"type":3,"logout_type":2}.
        JSONObject json = new JSONObject();
        try {
            json.put("type", 3);
            json.put("logout_type", logoutType);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        session.businessCallback.onActionEvent(IBusinessCallback.ACTION_VIP_AUTH, json.toString());
    }

    public void notifyLoginStatus(int logoutType) {
        // Same as callBackVipStatus.
        callBackVipStatus(logoutType);
    }
}
