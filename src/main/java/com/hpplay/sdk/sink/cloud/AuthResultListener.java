/*
 * Processes the authentication response and then starts the services that depend on it. A
 * cancelled request (resultType 2) stops at once. Otherwise the code adopts server-assigned
 * identifiers, records expiry and server time, and reports the outcome to ServerTaskManager. Every
 * non-cancelled path then runs the same start-up sequence: server control, VIP auth, readiness
 * notices, QR and IM tasks, keep-alive, login report, scheduling of the next auth, LAN detection,
 * player config and optional wakeup. Most of this reads and writes fields of the shared AuthSDK
 * instance.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common2.utils.LeboUtil;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.config.PlayerConfigManager;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.connect.ConnectState;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.MagicalCacheFile;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LANDetector;
import com.hpplay.sdk.sink.util.Resource;

class AuthResultListener implements AsyncHttpRequestListener {
    final AuthSDK sdk;

    AuthResultListener(AuthSDK authSDK) {
        this.sdk = authSDK;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        int authInterval;
        SinkLog.i("AuthSDK", "authSDK onRequestResult = " + asyncHttpParameter.out.result);
        // Cleared before the cancel check, so the request reference is dropped on every outcome,
        // cancelled included.
        this.sdk.authTask = null;
        if (asyncHttpParameter.out.resultType == 2) {
            SinkLog.w("AuthSDK", "authSDK cancel request");
            return;
        }
        // Default QR expiry passed to startQrTask when the server supplied none, as on every
        // failure path.
        int expireTime = 1;
        if (asyncHttpParameter.out.resultType == 0) {
            // connected becomes true whenever the HTTP exchange itself succeeded, even if the body
            // cannot be parsed or reports an error status.
            this.sdk.connected = true;
            AuthSDKBean data = JsonWrapper.fromJson(asyncHttpParameter.out.result, AuthSDKBean.class);
            if (data != null) {
                if (data.status == 200) {
                    // Each identifier the server sends replaces the local one in Preference, in
                    // the cache file (index 1 uid, 2 hid, 3 reg_time) and in Session; an empty
                    // value leaves the local one untouched.
                    if (!TextUtils.isEmpty(data.data.uid)) {
                        SinkLog.w("AuthSDK", "uid reduplicate with other device, use server uid instead");
                        this.sdk.preference.setUid(data.data.uid);
                        MagicalCacheFile.writeCache(this.sdk.context, data.data.uid, 1);
                        this.sdk.session.updateUid(this.sdk.context);
                    }
                    if (!TextUtils.isEmpty(data.data.hid)) {
                        SinkLog.w("AuthSDK", "hid reduplicate with other device, use server hid instead");
                        this.sdk.preference.setHid(data.data.hid);
                        MagicalCacheFile.writeCache(this.sdk.context, data.data.hid, 2);
                        this.sdk.session.updateHid(this.sdk.context);
                    }
                    if (!TextUtils.isEmpty(data.data.reg_time)) {
                        SinkLog.w("AuthSDK", "regTime reduplicate with other device, use server regTime instead");
                        this.sdk.preference.setRegTime(data.data.reg_time);
                        MagicalCacheFile.writeCache(this.sdk.context, data.data.reg_time, 3);
                        this.sdk.session.updateRegTime();
                    }
                    this.sdk.analyseVerifyData(data);
                    authInterval = data.data.token_time;
                    expireTime = data.data.expire_time;
                    // expire_time is stored as castStatus and also kept in expireTime for the QR
                    // task started below.
                    this.sdk.session.castStatus = expireTime;
                    this.sdk.session.lastUpdateTime = data.data.server_time;
                    // authed is cleared on a 200 response and set only for status 401 or 402; when
                    // it is true after this block, the data report switch is refreshed below.
                    this.sdk.authed = false;
                    ServerTaskManager.getInstance().onAuthSDK(0, 1);
                    this.sdk.requestLogo();
                    this.sdk.requestSdkConfigData();
                } else {
                    // Other non-200 statuses leave authed as it was and only log and report
                    // outcome 2.
                    if (data.status == 401 || data.status == 402) {
                        this.sdk.authed = true;
                        this.sdk.authKey = data.data.tip;
                        // Falls back to the auth_failed string resource when the server sent no
                        // tip.
                        if (TextUtils.isEmpty(this.sdk.authKey)) {
                            this.sdk.authKey = Resource.getString("auth_failed");
                        }
                    }
                    SinkLog.e("AuthSDK", "no crash,AuthSDK auth failed status:" + data.status + " msg:" + data.data.msg);
                    ServerTaskManager.getInstance().onAuthSDK(0, 2);
                    authInterval = 1;
                }
            } else {
                ServerTaskManager.getInstance().onAuthSDK(0, 2);
                authInterval = 1;
            }
        } else {
            // Network-level failure: lastUpdateTime becomes -1, connected becomes false, and
            // outcome 3 goes to ServerTaskManager.
            authInterval = 1;
            this.sdk.session.lastUpdateTime = -1;
            SinkLog.i("AuthSDK", "authSDK auth failed");
            ServerTaskManager.getInstance().onAuthSDK(0, 3);
            this.sdk.connected = false;
        }
        this.sdk.controlServer();
        if (this.sdk.authed) {
            SinkLog.e("AuthSDK", "authSDK auth failed and close data report!");
            SinkDataReport.getInstance().refreshSwitch();
            PublicCastClient.getInstanceFromApplication().isSessionOnline();
        }
        Session.getInstance().getVipAuthSdk().requestVipAuth();
        CreateUtils.notifyAllReady(this.sdk.context, ServerTaskManager.getInstance().getServerBusiness());
        this.sdk.startQrTask(expireTime);
        ConnectState.state = 0;
        this.sdk.startImTask();
        if (this.sdk.keepAlive != null) {
            this.sdk.keepAlive.start();
        }
        SinkDataReport.getInstance().reportLogin(new AuthReportListener(this));
        // Any pending timer is released first; a successful exchange then schedules a refresh
        // after authInterval, and any other result schedules a retry.
        this.sdk.connectTrigger.release();
        if (asyncHttpParameter.out.resultType == 0) {
            this.sdk.connectTrigger.scheduleRefresh(authInterval);
        } else {
            this.sdk.connectTrigger.scheduleRetry();
        }
        // The previous detector is stopped before a new one may be created, so repeated auth
        // results do not leave several running; with LAN detection disabled, no new one starts.
        if (this.sdk.lanDetector != null) {
            this.sdk.lanDetector.stop();
        }
        if (this.sdk.config.isLanDetectEnabled()) {
            this.sdk.lanDetector = new LANDetector(this.sdk.context);
            this.sdk.lanDetector.start();
        }
        PlayerConfigManager.getInstance().init(this.sdk.context);
        // Wakeup needs a cloud config with wakeup enabled and SinkConfig.wakeupDisabled false; a
        // missing cloud config skips it.
        if (this.sdk.session.getCloudConfig() != null && this.sdk.session.getCloudConfig().isWakeupEnabled() && !SinkConfig.wakeupDisabled) {
            LeboUtil.wu(this.sdk.context, "com.hpplay.happyplay.aw", "com.hpplay.happyplay.aw.AirPlayService", "android.intent.action.START_LEBO_SERVICE", "android.intent.action.START_LEBO_RECEIVER");
        }
    }
}
