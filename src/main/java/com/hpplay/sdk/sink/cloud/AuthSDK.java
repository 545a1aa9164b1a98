/*
 * Runs the SDK's cloud authentication and applies its results. The constructor restores a cached
 * tid, server URL list and switch config from preferences, so cloud URLs are usable before any
 * network call. requestAuth sends a signed POST, and AuthResultListener receives it, with
 * analyseVerifyData storing the returned token, URLs, switches and DLNA config. The connected and
 * authed flags, the shared Session and the static CloudUrls fields are state shared with the
 * listeners and handler callback. reset tears down every task, trigger and client it owns.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean.DataEntity.DlnaConfigEntity;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean.DataEntity.ServListEntity;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.mirror.usb.UsbEntrance;
import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LANDetector;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AuthSDK {
    private final String TAG = "AuthSDK";
    private final int QR_TASK_MSG = 2;
    /**
     * The handler's callback receives this instance; startQrTask uses it to post delayed
     * QR_TASK_MSG messages.
     */
    private Handler handler = new Handler(new AuthHandlerCallback(this));
    boolean authed = false;
    boolean connected = false;
    String authKey;
    Context context;
    AsyncTask<String, Integer, String> authTask;
    /**
     * This comes from the session's cloud config. It decides whether keepAlive is created and is
     * re-initialised by init and reset.
     */
    SwitchAnalyzer config;
    Session session;
    Preference preference;
    LANDetector lanDetector;
    AuthTask connectTrigger;
    DeviceScanner keepAlive;
    /**
     * Filled from the last valid server list's version and sent back as "sever_ver" on the next
     * auth.
     */
    private String serverVersion = "";
    private IMTask imTask;

    public AuthSDK(Context context) {
        this.context = context;
        session = Session.getInstance();
        preference = Preference.getInstance();
        config = session.getCloudConfig();
        connectTrigger = new AuthTask();
        if (config.isSdeEnabled()) {
            // Without SDE enabled, keepAlive stays null, so reset skips releasing it.
            keepAlive = new DeviceScanner();
        }
        // This runs last so that config and session are already set when the cached switches are
        // analysed.
        loadCache();
    }

    public boolean isAuthed() {
        return authed;
    }

    public String getAuthKey() {
        return authKey;
    }

    private void loadCache() {
        String tid = preference.getCachedTid();
        if (!TextUtils.isEmpty(tid)) {
            session.tid = tid;
        }

        // Cached lists go through the same applyServList path as fresh ones but are not saved
        // again.
        String urlStr = preference.getCachedServList();
        if (!TextUtils.isEmpty(urlStr)) {
            boolean urlValid = applyServList(urlStr);
            SinkLog.i(TAG, "readCacheData urlValid: " + urlValid);
        }

        String switchStr = preference.getCachedSwitch();
        if (!TextUtils.isEmpty(switchStr)) {
            boolean switchValid = session.getCloudConfig().analyzeSwitch(switchStr);
            SinkLog.i(TAG, "readCacheData switchValid: " + switchValid);
            // The CIBN URL is only updated from a switch config that analyzeSwitch accepts.
            if (switchValid) {
                applyCibnUrl();
            }
        }

    }

    /** First auth once a valid MAC is known. */
    public void init() {
        SinkLog.i(TAG, "init");
        config.init();
        requestAuth();
    }

    /** The token expired (401/410): a pending trigger is dropped and auth is asked again. */
    public void reAuth() {
        SinkLog.i(TAG, "reAuth");
        if (connectTrigger != null) {
            connectTrigger.release();
        }
        requestAuth();
    }

    public void refreshToken() {
        reAuth();
    }

    /** The IM server asks for a new auth. */
    public void onAuthMessage() {
        reAuth();
    }

    public void onServerStarted() {
        checkConnected();
    }

    public void onIMConnectFailed() {
        checkConnected();
    }

    /**
     * When not connected, any pending connect trigger is released before a fresh auth, so the two
     * do not overlap.
     */
    public void checkConnected() {
        if (!connected) {
            SinkLog.i(TAG, "checkAuthConnected not connected yet, trig AuthSDK");
            if (connectTrigger != null) {
                connectTrigger.release();
            }
            requestAuth();
        } else {
            SinkLog.i(TAG, "checkAuthConnected already connected");
        }
    }

    public void requestAuth() {
        // Only one auth request is in flight at a time: the old one is cancelled and connected is
        // cleared before the new one starts.
        if (authTask != null) {
            authTask.cancel(true);
        }
        connected = false;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "" + session.getUid(context));
        params.put("appid", session.appId);
        params.put("prot_ver", "4.1");
        params.put("version", SinkUtils.getSdkVersionString());
        if (SinkConfig.apkVerEnabled) {
            params.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        // If the domain is still empty after initDomain, the method returns with no request, but
        // the earlier task has already been cancelled.
        if (TextUtils.isEmpty(CloudUrls.domain)) {
            SinkLog.i(TAG, "authSDK init domain first");
            CloudUrls.initDomain();
        }
        if (TextUtils.isEmpty(CloudUrls.domain)) {
            SinkLog.e(TAG, "authSDK ignore, never should be here");
            return;
        }
        // The base params go in the URL query and are copied into the POST body, which adds the
        // device, locale and version fields.
        String url = CloudUrls.domain + SinkUtils.mapToQuery(params);
        SinkLog.i(TAG, "authSDK url = " + url);
        HashMap<String, Object> postParam = new HashMap<>(params);
        postParam.put("package", context.getPackageName());
        postParam.put("timestamp", "" + System.currentTimeMillis());
        postParam.put("language", Resource.getLanguageCode(context));
        postParam.put("sever_ver", serverVersion);
        // Sending the current server-list and switch versions lets the response be compared
        // against what is already cached.
        postParam.put("switch_ver", session.getCloudConfig().switchVersion);
        postParam.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        postParam.put("hid", session.getHid());
        postParam.put("device_id", DeviceUtil.getAndroidDeviceID(context));
        postParam.put("cpu_id", DeviceUtil.getCPUSerial());
        postParam.put("serial", SinkUtils.urlEncode(DeviceUtil.getAndroidSerial()));
        postParam.put("board", Build.BOARD);
        postParam.put("android_id", DeviceUtil.getAndroidID(context));
        postParam.put("facturer", Build.MANUFACTURER);
        postParam.put("brand", Build.BRAND);
        postParam.put("model", session.getModel());
        String regTime = session.getRegTime();
        if (!TextUtils.isEmpty(regTime)) {
            postParam.put("reg_time", regTime);
        }
        // A stored DLNA config that parses adds its version as "dconf_ver"; a value that fails to
        // parse is left out.
        String storedValue = session.getStoredValue();
        if (!TextUtils.isEmpty(storedValue)) {
            DlnaConfigEntity dlnaConfigEntity = JsonWrapper.fromJson(storedValue, DlnaConfigEntity.class);
            if (dlnaConfigEntity != null && !TextUtils.isEmpty("" + dlnaConfigEntity.ver)) {
                postParam.put("dconf_ver", "" + dlnaConfigEntity.ver);
            }
        }
        //sign
        String sign = (String) postParam.get("uid") +
                postParam.get("appid") +
                postParam.get("package") +
                postParam.get("timestamp");
        // The signature is the MD5 of uid, appid, package name and timestamp, followed by the user
        // id, so it must be built after those four are in postParam.
        sign = EncryptUtil.md5EncryData(sign + SinkUtils.getUserId());
        postParam.put("sign", sign);
        String dataPacket = SinkUtils.mapToJson(postParam);
        AsyncHttpParameter inParameter = new AsyncHttpParameter(url, dataPacket);
        inParameter.in.requestMethod = 1;
        if (DeviceFeature.getDefaultBitrate() != 0) {
            inParameter.in.connectTimeout = DeviceFeature.getDefaultBitrate();
            SinkLog.i(TAG, "authSDK connectTimeout = " + inParameter.in.connectTimeout);
        }
        AuthResultListener asyncListener = new AuthResultListener(this);
        authTask = AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
    }

    /**
     * The control client is always stopped first. With the local CIBN control switch at 0, CIBN
     * control is disabled and the server task manager is enabled and triggered instead. Otherwise
     * the client restarts only while not yet authed.
     */
    final void controlServer() {
        Session.getInstance().getControlClient().stop();
        if (Preference.getInstance().getCibnControlSwitch() == 0) {
            SinkLog.i(TAG, "controlStartServer,local cibn control switch off");
            ServerTaskManager.getInstance().taskEnabled = true;
            Preference.getInstance().setCibnControlEnabled(false);
            ServerTaskManager.getInstance().trigTask();
        } else {
            if (!authed) {
                Session.getInstance().getControlClient().start();
            }
        }
    }

    /**
     * A single IMTask is reused until reset releases it and sets it to null; each call asks it for
     * the IM root again.
     */
    public void startImTask() {
        if (imTask == null)
            imTask = new IMTask(context);
        imTask.requestImRoot();
    }

    /**
     * Called with the parsed auth response. A null bean or data returns before any session state
     * changes; otherwise the token, tid and heartbeat interval are overwritten.
     */
    void analyseVerifyData(AuthSDKBean authSDKBean) {
        SinkLog.i(TAG, "analysisVerifyData");
        if (authSDKBean == null || authSDKBean.data == null) {
            SinkLog.w(TAG, "analysisVerifyData failed");
            return;
        }
        //认证信息
        session.token = authSDKBean.data.token;
        session.tid = "" + authSDKBean.data.tid;
        session.heartbeatSeconds = authSDKBean.data.scan_time;
        // Only a non-empty tid is written to preferences, so loadCache can restore it on the next
        // start.
        if (!TextUtils.isEmpty(session.tid)) {
            preference.saveTid(session.tid);
        }
        //url数据
        String urlStr = authSDKBean.data.serv_list.toJson().toString();
        if (TextUtils.isEmpty(urlStr)) {
            SinkLog.w(TAG, "analysisVerifyData no new url data");
        } else {
            boolean urlValid = applyServList(urlStr);
            SinkLog.i(TAG, "analysisVerifyData servListValid: " + urlValid);
            // The URL list is saved only if applyServList parsed it and found url_list, so a bad
            // response never replaces a good cache.
            if (urlValid) {
                preference.saveServList(urlStr);
            }
        }
        //开关数据
        String switchStr = authSDKBean.data.switchX.toJson().toString();
        if (TextUtils.isEmpty(switchStr)) {
            SinkLog.w(TAG, "analysisVerifyData no new switch data");
        } else {
            boolean switchValid = session.getCloudConfig().analyzeSwitch(switchStr);
            SinkLog.i(TAG, "analysisVerifyData switchValid: " + switchValid);
            // A valid switch config is saved and then used to refresh the CIBN URL, mirroring the
            // order in loadCache.
            if (switchValid) {
                preference.saveSwitch(switchStr);
                applyCibnUrl();
            }
        }
        //dlna数据
        if (authSDKBean.data != null && authSDKBean.data.dconf != null && !TextUtils.isEmpty(authSDKBean.data.dconf.cmp)) {
            String dconf = authSDKBean.data.dconf.toJson().toString();
            if (TextUtils.isEmpty(dconf)) {
                SinkLog.w(TAG, "analysisVerifyData no new dlnaConfig data");
            } else {
                preference.saveDlnaConfig(dconf);
            }
        }
        PublicCastClient.getInstanceFromApplication().isSessionOnline();
        SinkDataReport.getInstance().refreshSwitch();

        // The USB mirror server is restarted after every successful auth parse; initUsbMirror
        // stops any running one first.
        initUsbMirror();

    }

    /**
     * The CIBN URL is replaced only when the switch bean carries a non-empty cibn_Bk.url;
     * otherwise the current value stays.
     */
    private void applyCibnUrl() {
        SwitchAnalyzer cloudConfig = Session.getInstance().getCloudConfig();
        if (cloudConfig != null && cloudConfig.getSwitchBean() != null && cloudConfig.getSwitchBean().cibn_Bk != null) {
            if (!TextUtils.isEmpty(cloudConfig.getSwitchBean().cibn_Bk.url)) {
                CloudUrls.cibnUrl = cloudConfig.getSwitchBean().cibn_Bk.url;
                CloudUrls.reloadCibnUrl();
            }
        }
    }

    /**
     * Returns false, with serverVersion and CloudUrls untouched, when the JSON is empty or has no
     * url_list. Otherwise it returns true, even for an empty list.
     */
    private boolean applyServList(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        ServListEntity servListEntity = JsonWrapper.fromJson(jsonStr, ServListEntity.class);
        if (servListEntity == null || servListEntity.url_list == null) {
            return false;
        }

        serverVersion = "" + servListEntity.ver;
        for (ServListEntity.UrlListEntity entity : servListEntity.url_list) {
            String name = entity.name;
            String url = entity.url;
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                if ("report".equals(name)) {
                    CloudUrls.reportUrl = url;
                } else if ("gslb".equals(name)) {
                    CloudUrls.gslbUrl = url;
                } else if ("imdns".equals(name)) {
                    CloudUrls.imdnsUrl = url;
                } else if ("fix".equals(name)) {
                    CloudUrls.fixUrl = url;
                } else if ("adengine".equals(name)) {
                    CloudUrls.adEngineUrl = url;
                } else if ("conf".equals(name)) {
                    CloudUrls.confUrl = url;
                } else if ("pin".equals(name)) {
                    CloudUrls.pinUrl = url;
                } else if ("shorturl".equals(name)) {
                    CloudUrls.shortUrl = url;
                } else if ("vipauth".equals(name)) {
                    CloudUrls.vipAuthUrl = url;
                } else if ("tvapp".equals(name)) {
                    CloudUrls.tvAppUrl = url;
                } else if ("logreport".equals(name)) {
                    CloudUrls.logReportUrl = url;
                }

            } else {
                // An empty URL clears the matching field only in restricted mode; otherwise the
                // previous URL is kept. vipauth, tvapp and logreport are never cleared here.
                if (session.getCloudConfig().isRestricted()) {
                    if ("report".equals(name)) {
                        CloudUrls.reportUrl = "";
                    } else if ("gslb".equals(name)) {
                        CloudUrls.gslbUrl = "";
                    } else if ("imdns".equals(name)) {
                        CloudUrls.imdnsUrl = "";
                    } else if ("fix".equals(name)) {
                        CloudUrls.fixUrl = "";
                    } else if ("adengine".equals(name)) {
                        CloudUrls.adEngineUrl = "";
                    } else if ("conf".equals(name)) {
                        CloudUrls.confUrl = "";
                    } else if ("pin".equals(name)) {
                        CloudUrls.pinUrl = "";
                    } else if ("shorturl".equals(name)) {
                        CloudUrls.shortUrl = "";
                    }
                }
            }
        }
        // applyUrls runs once, after every entry has been written.
        CloudUrls.applyUrls();
        return true;
    }

    /**
     * After this, requestAuth must be called again to reconnect. Delayed QR messages are dropped,
     * IMTask is discarded, and the trigger's retry count is reset before it is released.
     */
    public void reset() {
        SinkLog.i(TAG, "release");
        Session.getInstance().getControlClient().release();
        handler.removeCallbacksAndMessages(null);
        ServerTaskManager.getInstance().taskEnabled = false;
        if (authTask != null) {
            authTask.cancel(true);
            authTask = null;
        }
        if (imTask != null) {
            imTask.release();
            imTask = null;
        }
        if (config != null) {
            config.init();
        }
        if (keepAlive != null) {
            keepAlive.release();
        }
        if (connectTrigger != null) {
            connectTrigger.resetRetry();
            connectTrigger.release();
        }
        if (lanDetector != null) {
            lanDetector.release();
            lanDetector = null;
        }
        connected = false;
        PublicCastClient.getInstanceFromApplication().disconnect();
        stopUsbMirror();
    }

    /**
     * Schedules a QR refresh one hour before the given hour count, with at least one hour: 24
     * gives 23 hours, and 1 or 0 gives 1. Any earlier pending message is removed first, and
     * nothing is scheduled when GSLB is disabled.
     */
    void startQrTask(int hour) {
        handler.removeMessages(QR_TASK_MSG);
        if (!session.getCloudConfig().isGslbEnabled()) {
            SinkLog.w(TAG, "startQRTask ignore, invalid gslb");
            return;
        }
        int minus = 1;
        hour = Math.max(hour - minus, 1);
        handler.sendEmptyMessageDelayed(QR_TASK_MSG, TimeUnit.HOURS.toMillis(hour));
    }

    /**
     * The QR, logo and SDK config requests keep no task handle, so reset cannot cancel them;
     * results reach their listeners with this instance.
     */
    final void requestQRInfo() {
        SinkLog.i(TAG, "requestQRInfo");
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "" + session.getUid(context));
        params.put("appid", session.appId);
        params.put("token", session.token);
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (SinkConfig.apkVerEnabled) {
            params.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        AsyncHttpParameter inParameter = new AsyncHttpParameter(CloudUrls.qrUrl, SinkUtils.mapToQuery(params));
        QRRefreshListener asyncListener = new QRRefreshListener(this);
        AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
    }

    final void requestLogo() {
        SinkLog.i(TAG, "requestLogo");
        Map<String, Object> params = new HashMap<>();
        params.put("c", "tv");
        params.put("a", "watermark");
        params.put("appid", session.appId);
        params.put("markNumber", "LBSY_TVSDK_ALL");
        params.put("language", Resource.getLanguageCode(context));
        SinkLog.i(TAG, "requestLogo url = " + CloudUrls.logoUrl + SinkUtils.mapToQuery(params));
        AsyncHttpParameter inParameter = new AsyncHttpParameter(CloudUrls.logoUrl, SinkUtils.mapToQuery(params));
        LogoRequestListener asyncListener = new LogoRequestListener(this);
        AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
    }

    final void requestSdkConfigData() {
        SinkLog.i(TAG, "requestSdkConfigData");
        Map<String, Object> params = new HashMap<>();
        params.put("uid", session.getUid(context));
        params.put("appid", session.appId);
        params.put("token", session.token);
        params.put("prot_ver", "1.0");
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        params.put("hid", session.getHid());
        params.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        params.put("facturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        SinkLog.i(TAG, "requestSdkConfigData,url: "
                + CloudUrls.sdkConfigUrl);
        AsyncHttpParameter inParameter = new AsyncHttpParameter(CloudUrls.sdkConfigUrl, SinkUtils.mapToQuery(params));
        SdkConfigListener asyncListener = new SdkConfigListener(this);
        AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
    }

    /**
     * Error is caught as well as Exception, so a native library that fails to load does not stop
     * auth processing. Startup also needs both device-feature checks to pass and a non-empty
     * server library path.
     */
    private void initUsbMirror() {
        try {
            stopUsbMirror();
            if (!DeviceFeature.isMirrorUsbEnable()) {
                return;
            }
            if (!DeviceFeature.isUsbEnabled()) {
                SinkLog.w(TAG, "initUsbMirror ignore, device not support");
                return;
            }
            String soPath = LibLoader.getUsbServerPath(context);
            SinkLog.i(TAG, "initUsbMirror soPath:" + soPath);
            if (!TextUtils.isEmpty(soPath)) {
                Session.getInstance().getUsbEntrance().startServer(context.getApplicationContext(), soPath);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }

    private void stopUsbMirror() {
        try {
            // peekUsbEntrance is used here instead of getUsbEntrance, so stopping only acts on an
            // entrance the session already has.
            UsbEntrance usbEntrance = Session.getInstance().peekUsbEntrance();
            if (usbEntrance != null) {
                usbEntrance.stopServer(context);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }
}
