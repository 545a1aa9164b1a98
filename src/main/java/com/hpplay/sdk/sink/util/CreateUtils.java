/*
 * Builds the strings and objects the sink hands to callers and to the cloud: capability bits, QR
 * and direction URLs, server, cast, play, client and ad beans, session ids and device UUIDs,
 * mostly from values in the Session and Preference singletons. The QR notifiers continue only when
 * session.retryCount equals 2. They build a long QR URL from device and preference values, then
 * either pass it straight to the listener or send it to a short-URL service whose response goes to
 * QrShortUrlListener or ShortUrlQRListener. insertSession and removePlayInfo maintain the two
 * per-cast maps in Session, outParameters and protocolParams.castSessions, which are keyed by
 * OutParameters.getKey().
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hpplay.common2.ad.ADInputBean;
import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.ads.bean.ADInfo;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 对象实例化工具类
 */
public class CreateUtils {
    /**
     * Log tag; QrShortUrlListener logs under the same literal string.
     */
    private static final String TAG = "CreateUtils";

    /**
     * 生成capability bits字符串
     */
    public static String getCapabilityBits() {
        // On Hi3798Mv310 devices the result is the eleven-character "11011111111"; on any other
        // device it is the eight-character "11111111".
        StringBuilder sb = new StringBuilder();
        if (DeviceFeature.isHi3798Mv310()) {
            sb.append("110");
        }
        sb.append("11111111");
        return sb.toString();
    }


    /**
     * 通知二维码可以展示了
     */
    public static void notifyAllReady(Context context, ServerBusiness serverBusiness) {
        // Runs in this order: plain QR, mini program QR, then a PIN code when serverBusiness is
        // non-null. The QR notifiers check readiness themselves, but createPinCode is called
        // without any such check.
        notifyQrReady(context);
        notifyMiniProgramQrReady(context);
        if (serverBusiness != null) {
            serverBusiness.createPinCode();
        }
    }

    /**
     * Sends the QR string to session.qrListener and the raw parameter map to
     * session.connectParameterCallback, and returns at once unless session.retryCount is 2.
     */
    public static void notifyQrReady(Context context) {
        Session session = Session.getInstance();
        if (session.retryCount != 2) {
            SinkLog.w(TAG, "notifyQRReady  server not start,ignore");
            return;
        }
        SinkLog.i(TAG, "notifyQRReady  " + session.lastUpdateTime + "  qrListener" + session.qrListener + "  cpc:" + session.connectParameterCallback);
        // The parameter map is built only when at least one of the two receivers is set.
        if (session.qrListener != null || session.connectParameterCallback != null) {
            Map<String, String> params = buildQrParams(context);
            if (session.qrListener != null) {
                // The long URL is built first because every path that does not reach the short-URL
                // service delivers it, and QrShortUrlListener keeps it as its fallback.
                String qrString = "http://qr-cdn.example/release/out/weixin.html?" + buildQrQuery(context);
                /**
                 * 断网长链接模式直接callback
                 */
                if (!session.getCloudConfig().isShortUrlEnabled()) {
                    session.qrListener.onQRReady(qrString);
                    // This early return also skips connectParameterCallback below. That callback
                    // therefore fires only on the short-URL path, or when qrListener is null.
                    return;
                }
                /**
                 * 没token直接callback
                 */
                if (TextUtils.isEmpty(session.token)) {
                    SinkLog.i(TAG, "notifyQRReady long, invalid token");
                    session.qrListener.onQRReady(qrString);
                    // Same skip of connectParameterCallback as above. The check also keeps an
                    // empty token out of the short-URL request.
                    return;
                }
                /**
                 * 获取短地址 继续callback
                 */
                SinkLog.i(TAG, "notifyQRReady qrString = " + qrString);
                // false selects CloudUrls.SHORT_URL as the endpoint.
                AsyncHttpParameter qrAsyncHttpParameter = getQrHttpParameter(context, qrString, false);
                QrShortUrlListener httpRequestListener = new QrShortUrlListener(session, qrString);
                // The request is asynchronous, so qrListener is called after this method returns
                // and after connectParameterCallback has run.
                AsyncManager.getInstance().exeHttpTask(qrAsyncHttpParameter, httpRequestListener);
            }
            if (session.connectParameterCallback != null) {
                session.connectParameterCallback.onNotifyParameter(params);
            }
        }
    }

    /**
     * Unlike notifyQrReady, this needs a non-empty token as well as retryCount 2 (through
     * isServerStartAndAuth), so it has no separate no-token fallback.
     */
    public static void notifyMiniProgramQrReady(Context context) {
        if (!isServerStartAndAuth()) {
            return;
        }
        Session session = Session.getInstance();
        SinkLog.i(TAG, "notifyMiniProgramQRReady  2  session.mServerState=" + session.retryCount);
        SinkLog.i(TAG, "notifyMiniProgramQRReady  miniAppQrListener" + session.miniProgramQRListener + " cpc:" + session.connectParameterCallback);
        if (session.miniProgramQRListener != null || session.connectParameterCallback != null) {
            Map<String, String> params = buildQrParams(context);
            if (session.miniProgramQRListener != null) {
                String qrString = "http://qr-cdn.example/release/out/weixin.html?" + buildQrQuery(context);
                /**
                 * 断网长链接模式直接callback
                 */
                if (!session.getCloudConfig().isShortUrlEnabled()) {
                    session.miniProgramQRListener.onMiniProgramQRReady(qrString);
                    // As in notifyQrReady, returning here skips connectParameterCallback.
                    return;
                }
                SinkLog.i(TAG, "notifyQRReady qrString = " + qrString);
                // true selects CloudUrls.MINI_PROGRAM_SHORT_URL as the endpoint.
                AsyncHttpParameter qrAsyncHttpParameter = getQrHttpParameter(context, qrString, true);
                // The response goes to ShortUrlQRListener, which is given the long URL.
                ShortUrlQRListener httpRequestListener = new ShortUrlQRListener(session, qrString);
                AsyncManager.getInstance().exeHttpTask(qrAsyncHttpParameter, httpRequestListener);
            }
            if (session.connectParameterCallback != null) {
                session.connectParameterCallback.onNotifyParameter(params);
            }
        }
    }


    /**
     * Builds the short-URL request from uid, appid, token, the URL-encoded long URL, t and
     * sdk_ver, adds apk_ver in APK builds, and serialises the map with SinkUtils.mapToQuery.
     */
    private static AsyncHttpParameter getQrHttpParameter(Context context, String qrString, boolean isSmallProgramQr) {
        Session session = Session.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("uid", session.getUid(context));
        map.put("appid", session.appId);
        map.put("token", session.token);
        try {
            // If encoding throws, the url key is left out of the request instead of failing the
            // call.
            String encodedURL = URLEncoder.encode(qrString, "UTF-8");
            map.put("url", encodedURL);
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        // session.castStatus is read as hours and sent as seconds; for example, 2 becomes "7200".
        map.put("t", String.valueOf(TimeUnit.HOURS.toSeconds(session.castStatus)));
        map.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (SinkConfig.isApk) {
            map.put("apk_ver", SinkUtils.getVersionCode(context) + "");
        }
        // 参数中含token，只打印请求地址
        SinkLog.i(TAG, "getQrAsyncHttpParameter:" + (isSmallProgramQr ? CloudUrls.MINI_PROGRAM_SHORT_URL : CloudUrls.SHORT_URL));
        AsyncHttpParameter parameter = new AsyncHttpParameter(isSmallProgramQr ? CloudUrls.MINI_PROGRAM_SHORT_URL : CloudUrls.SHORT_URL, SinkUtils.mapToQuery(map));
        return parameter;
    }

    /**
     * Holds the same keys and values as buildQrQuery, as a map for connectParameterCallback;
     * domain is left out when it is empty.
     */
    private static Map<String, String> buildQrParams(Context context) {
        Session session = Session.getInstance();
        String domainName = DeviceUtils.getDomainName(context);
        // The channel depends on SinkConfig.isApk: BuildConfig.sAPKChannel for APK builds,
        // otherwise BuildConfig.sChannel.
        String channel = SinkConfig.isApk ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        Map<String, String> qrParams = new HashMap<>();
        if (!TextUtils.isEmpty(domainName)) {
            qrParams.put("domain", domainName);
        }
        qrParams.put("ip", Session.getInstance().getIpAddress(context));
        qrParams.put("remotePort", Preference.getInstance().getRemotePort() + "");
        qrParams.put("cname", session.getUid(context));
        qrParams.put("ssid", ApUtil.getSsid(context));
        qrParams.put("deviceName", Preference.getInstance().getDeviceName());
        qrParams.put("language", Resource.getLanguageCode(context));
        qrParams.put("createTime", session.lastUpdateTime + "");
        qrParams.put("channel", channel);
        qrParams.put("ver", "2.0");
        qrParams.put("a", session.appId);
        qrParams.put("hid", session.getHid());
        // The MAC has no colons and is upper-cased, the same form as in the query string.
        qrParams.put("mac", DeviceUtil.getMacNoneColon(context).toUpperCase());
        qrParams.put("tc", Preference.getInstance().getTc() + "");
        return qrParams;
    }

    /**
     * Builds the long QR URL's query in a fixed key order. Values are appended as they are,
     * without URL encoding.
     */
    private static String buildQrQuery(Context context) {
        Session session = Session.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("a=" + session.appId);
        sb.append("&tc=" + Preference.getInstance().getTc());
        sb.append("&remotePort=" + Preference.getInstance().getRemotePort());
        sb.append("&ssid=" + ApUtil.getSsid(context));
        sb.append("&cname=" + session.getUid(context));
        sb.append("&createTime=" + session.lastUpdateTime);
        sb.append("&ip=" + Session.getInstance().getIpAddress(context));
        String domainName = DeviceUtils.getDomainName(context);
        String channel = SinkConfig.isApk ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        if (!TextUtils.isEmpty(domainName)) {
            sb.append("&domain=" + domainName);
        }
        sb.append("&language=" + Resource.getLanguageCode(context));
        sb.append("&deviceName=" + Preference.getInstance().getDeviceName());
        sb.append("&channel=" + channel);
        sb.append("&ver=2.0");
        sb.append("&mac=" + DeviceUtil.getMacNoneColon(context).toUpperCase());
        sb.append("&hid=" + session.getHid());
        return sb.toString();
    }

    /**
     * Returns true only when the token is non-empty and retryCount is 2; each failing case logs
     * its own reason.
     */
    public static boolean isServerStartAndAuth() {
        if (TextUtils.isEmpty(Session.getInstance().token)) {
            SinkLog.w(TAG, "isServerStartAndAuth  token is null");
        } else {
            if (Session.getInstance().retryCount != 2) {
                SinkLog.w(TAG, "isServerStartAndAuth  server not start");
            } else {
                return true;
            }
        }
        return false;
    }

    public static void notifyDirectionQrReady(Context context) {
        Session session = Session.getInstance();
        if (session.retryCount != 2) {
            return;
        }
        SinkLog.i(TAG, "notifyDirectionQRReady  mDirectionListener" + session.directionListener + " CustomSetting:" + session.getCustomSetting());
        // Both a direction listener and a custom setting are required.
        if (session.directionListener != null && session.getCustomSetting() != null) {
            // buildDirectionUrl returns null when there is no IP, and that null is still cached
            // and passed to the listener.
            String qrString = buildDirectionUrl(context);
            SinkLog.i(TAG, "notifyDirectionQRReady bd url:" + qrString);
            // The URL is cached in CloudUrls.sDirectionQrUrl before the listener is called.
            CloudUrls.sDirectionQrUrl = qrString;
            session.directionListener.onDirectionQRReady(qrString);
        }
    }

    private static String buildDirectionUrl(Context context) {
        String ip = DeviceUtil.getIPAddress(context);
        int httpPort = Preference.getInstance().getRemotePort();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        return String.format(Locale.getDefault(), "http://%s:%d%s", ip, httpPort, "/direction/broadcast/qr/" + new Date().getTime());
    }

    /**
     * Rounds milliseconds to the nearest second and formats them as mm:ss, or as hh:mm:ss from one
     * hour up; negative input counts as 0. For example, 61400 ms gives 61.9, cut to 61 s, printed
     * as "01:01"; 3599500 ms gives 3600 s, printed as "01:00:00".
     */
    public static String formatDuration(long time) {
        if (time < 0) {
            time = 0;
        }
        double timeDouble = time / 1000.0;
        // Adding 0.5 before the int cast rounds half up for the non-negative values allowed here.
        int timeSeconds = (int) (timeDouble + 0.5);
        int sec = timeSeconds % 60;
        int min = timeSeconds / 60 % 60;
        // Hours do not wrap, so 100 hours prints as "100:00:00"; Locale.US keeps the digits ASCII
        // whatever the default locale.
        int hour = timeSeconds / 3600;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
        } else {
            return String.format(Locale.US, "%02d:%02d", min, sec);
        }
    }

    /**
     * Hashes hid, uid, current millis and a random double with MD5. If the hash is empty, the raw
     * concatenation is used instead; either result is upper-cased.
     */
    public static String generateSessionId(Context context) {
        Session session = Session.getInstance();
        String srcString = session.getHid()
                + session.getUid(context)
                + System.currentTimeMillis()
                + Math.random();
        String md5 = EncryptUtil.md5EncryData(srcString);
        if (TextUtils.isEmpty(md5)) {
            md5 = srcString;
        }
        md5 = md5.toUpperCase();
        return md5;
    }

    /**
     * Takes a snapshot of server state for the API. The status comes from session.retryCount and
     * the server port from session.errorCount, alongside the remote port, SSID, language and
     * resolution. Optional fields are set only when ApiSupport.findFiledByName(serverInfo, name,
     * type) returns true for that field.
     */
    public static ServerInfo getServerInfo(Context context) {
        Session session = Session.getInstance();
        Preference preference = Preference.getInstance();
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.serviceStatus = session.retryCount;
        serverInfo.deviceName = Preference.getInstance().getDeviceName();
        // A non-empty session.changedDeviceName that differs from the stored name wins.
        if (!TextUtils.isEmpty(session.changedDeviceName) &&
                !TextUtils.equals(serverInfo.deviceName, session.changedDeviceName)) {
            serverInfo.deviceName = session.changedDeviceName;
        }
        serverInfo.language = Resource.getLanguage(context);
        serverInfo.networkName = ApUtil.getSsid(context);
        serverInfo.serverPort = session.errorCount;
        serverInfo.remotePort = preference.getRemotePort();
        int[] resolution = preference.getResolution(context);
        // Resolution is set only for a two-element array, as width*height; for example, {1920,
        // 1080} gives "1920*1080". Any other length leaves the field at its default.
        if (resolution.length == 2) {
            String widthString = resolution[0] + "";
            String heightString = resolution[1] + "";
            serverInfo.resolution = widthString + "*" + heightString;
        }
        //显示模式
        if (ApiSupport.findFiledByName(serverInfo, "displayMode", "int")) {
            serverInfo.displayMode = preference.getDisplayMode();
        }
        //镜像播放器是否重建
        if (ApiSupport.findFiledByName(serverInfo, "forceResetMirrorPlayer", "int")) {
            serverInfo.forceResetMirrorPlayer = preference.getForceResetMirrorPlayer();
        }
        //镜像PIN码显示方式
        if (ApiSupport.findFiledByName(serverInfo, "mirrorPinShowType", "int")) {
            serverInfo.mirrorPinShowType = preference.getMirrorPinShowType();
        }
        //播放器Surface类型
        if (ApiSupport.findFiledByName(serverInfo, "surfaceType", "int")) {
            serverInfo.surfaceType = preference.getSurfaceType();
        }
        //播放器类型
        if (ApiSupport.findFiledByName(serverInfo, "playerType", "int")) {
            serverInfo.playerType = preference.getPlayerType();
        }
        //帧率显示
        serverInfo.showFps = preference.getShowFps();
        //最大帧率
        serverInfo.maxFps = preference.getMaxFps();
        //云端抢占设置
        if (ApiSupport.findFiledByName(serverInfo, "cloudPreemptModel", "int")) {
            // The cloud setting is read with getPreemptModel(100) and the local one with
            // getPreemptModel(101).
            serverInfo.cloudPreemptModel = preference.getPreemptModel(100);
        }
        //本地抢占设置
        if (ApiSupport.findFiledByName(serverInfo, "localPreemptModel", "int")) {
            serverInfo.localPreemptModel = preference.getPreemptModel(101);
        }
        //网络延迟
        if (ApiSupport.findFiledByName(serverInfo, "netDelay", "long")) {
            serverInfo.netDelay = preference.getNetDelay();
        }
        //sink uid
        if (ApiSupport.findFiledByName(serverInfo, "uid", "class java.lang.String")) {
            serverInfo.uid = Session.getInstance().getUid(context);
        }
        //sink hid
        if (ApiSupport.findFiledByName(serverInfo, "hid", "class java.lang.String")) {
            serverInfo.hid = Session.getInstance().getHid();
        }
        return serverInfo;
    }

    /**
     * Copies identity fields, decides handleInside, then fills media details according to
     * infoState. Any infoState outside 100 to 103 returns null.
     */
    public static CastInfo createCastInfo(OutParameters parameters, int infoState) {
        CastInfo castInfo = null;
        castInfo = new CastInfo();
        castInfo.key = parameters.getKey();
        castInfo.castType = parameters.castType;
        castInfo.mimeType = parameters.mimeType;
        castInfo.sourceDeviceType = parameters.sourceDeviceType;
        castInfo.sourceUid = parameters.sourceUid;

        // handleInside is false for castType 1 when the cloud config does not handle URLs inside,
        // and for castType 2 when SinkUtils.getFrameHandleType() returns 1; in every other case it
        // is true.
        if (parameters.castType == 1
                && !(Session.getInstance().getCloudConfig().isHandleUrlInside())) {
            castInfo.handleInside = false;
            SinkLog.i(TAG, "createCastInfo handle url outside");
        } else if (parameters.castType == 2
                && SinkUtils.getFrameHandleType() == 1) {
            castInfo.handleInside = false;
            SinkLog.i(TAG, "createCastInfo handle mirror outside");
        } else {
            castInfo.handleInside = true;
        }

        if (ApiSupport.findFiledByName(castInfo, "protocol", "int")) {
            // Protocol 6 is reported as 3; every other value passes through unchanged.
            if (parameters.protocol == 6) {
                castInfo.protocol = 3;
            } else {
                castInfo.protocol = parameters.protocol;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "infoType", "int")) {
            castInfo.infoType = infoState;
        }
        switch (infoState) {
            case 101:
                // For state 101, the media fields (URL, title, artist, album, album URL, start
                // position, source app id) are filled only when the cast is handled outside or the
                // build is an APK.
                if (castInfo.handleInside && !SinkConfig.isApk) {
                    break;
                }
                castInfo.url = parameters.url;
                castInfo.mediaTitle = parameters.mediaTitle;
                castInfo.mediaArtist = parameters.mediaArtist;
                castInfo.mediaAlbum = parameters.mediaAlbum;
                castInfo.mediaAlbumUrl = parameters.mediaAlbumArtURI;
                castInfo.startPosition = parameters.position;
                castInfo.sourceAppid = parameters.sourceChannel;
                break;
            case 100:
            case 102:
            case 103:
                break;
            default:
                // Unknown states drop the object built above, so callers must handle a null
                // result.
                castInfo = null;
                break;

        }
        return castInfo;
    }

    /**
     * Returns null for null parameters; otherwise copies key, URL, cast type, MIME type, protocol
     * and title.
     */
    public static PlayInfo createPlayInfo(OutParameters parameters) {
        PlayInfo playInfo = null;
        if (parameters != null) {
            playInfo = new PlayInfo();
            playInfo.key = parameters.getKey();
            playInfo.url = parameters.url;
            playInfo.castType = parameters.castType;
            playInfo.mimeType = parameters.mimeType;
            playInfo.protocol = parameters.protocol;
            playInfo.title = parameters.mediaTitle;
        }
        return playInfo;
    }

    /**
     * sourceType -1 and an empty icon are fixed values. The client id comes from getClientId,
     * which hashes sourceUid for protocol 100 and sourceIp otherwise.
     */
    public static ClientInfo createClientInfo(OutParameters parameters, String appId) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.sourceType = -1;
        clientInfo.icon = "";
        clientInfo.name = parameters.sourceDeviceName;
        clientInfo.clientID = getClientId(parameters);
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            clientInfo.protocol = 3;
        }
        // mirrorSourceType becomes 102 only when appId equals the session's app id, ignoring case;
        // otherwise it keeps its default.
        if (!TextUtils.isEmpty(appId) && Session.getInstance().appId.equalsIgnoreCase(appId)) {
            clientInfo.mirrorSourceType = 102;
            SinkLog.i(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " + clientInfo.mirrorSourceType);
        }

        return clientInfo;
    }

    /**
     * Fills client info from a cloud user: the type from app_id, icon and name from sicon and
     * sname, the id from the hashed suid, and protocol 100 when that field exists.
     */
    public static ClientInfo createClientInfoFromUser(NetCastUserBean user) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.sourceType = SinkUtils.toDeviceType(user.app_id);
        clientInfo.icon = user.sicon;
        clientInfo.name = user.sname;
        clientInfo.clientID = getClientIdFromUser(user);
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            clientInfo.protocol = 100;
        }
        return clientInfo;
    }

    /**
     * Returns null for null input; otherwise copies the file MD5, source URL, start time and end
     * time.
     */
    public static ADInputBean createAdInputBean(ADInfo adInfo) {
        ADInputBean inputBean = null;
        if (adInfo != null) {
            inputBean = new ADInputBean();
            inputBean.fileMd5 = adInfo.fileMd5;
            inputBean.sourceUrl = adInfo.sourceUrl;
            inputBean.startTime = adInfo.startTime;
            inputBean.endTime = adInfo.endTime;
        }
        return inputBean;
    }

    /**
     * Maps cast parameters onto an ad request. loadRatio is stored as tryCount, and uri (taken
     * from urlID) is left unset for castType 2.
     */
    public static ADRequestBean createAdRequestBean(OutParameters parameters, String adPosition, int loadRatio) {
        ADRequestBean bean = new ADRequestBean();
        bean.adPosition = adPosition;
        bean.tryCount = loadRatio;
        bean.cAppId = parameters.sourceChannel;
        bean.imei = SinkUtils.getPhoneSourceId(parameters);
        bean.idfa = SinkUtils.getDongleSourceId(parameters);
        bean.m_mac = parameters.sourceMac;
        bean.url = parameters.url;
        bean.sessionId = SinkUtils.getRealOrSessionId(parameters);
        if (parameters.castType != 2) {
            bean.uri = parameters.urlID;
        }
        return bean;
    }

    /** Video patch ads may be pictures (1) or videos (2). */
    public static List<Integer> getSupportedAdTypes() {
        // Returns a new mutable list [1, 2] on each call, so one caller's changes never reach
        // another.
        return createTypeListWithTwo();
    }

    /**
     * Only delegates to logSessionSizes, which removes the parameters from both session maps.
     */
    public static void releaseCast(OutParameters parameters) {
        logSessionSizes(parameters);
    }

    public static List<Integer> createTypeListWithTwo() {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(1);
        typeList.add(2);
        return typeList;
    }

    /**
     * This method and the three single-type builders below each return a new list holding only 1.
     */
    public static List<Integer> getMirrorADTypes() {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(1);
        return typeList;
    }

    public static List<Integer> getPauseADTypes() {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(1);
        return typeList;
    }

    public static List<Integer> getBackADTypes() {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(1);
        return typeList;
    }

    public static List<Integer> createFourthSingleTypeList() {
        List<Integer> typeList = new ArrayList<>();
        typeList.add(1);
        return typeList;
    }

    /**
     * The font size is applied in raw pixels (COMPLEX_UNIT_PX), so callers must pass a value that
     * is already scaled.
     */
    public static TextView createTextView(Context context, String text, int fontSize) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView.setTypeface(Typeface.SANS_SERIF);
        textView.setText(text);
        return textView;
    }

    public static View createCenteredTextView(Context context, String s) {
        TextView view = new TextView(context);
        // 40 is scaled with SinkUtils.scaleToScreenInt and then applied as pixels.
        int fontSize = SinkUtils.scaleToScreenInt(40);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        view.setBackgroundColor(Color.parseColor("#222328"));
        view.setText(s);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Returns null for null parameters. Protocol 100 hashes sourceUid, any other protocol hashes
     * sourceIp, both with EncryptUtil.md5EncryData16.
     */
    public static String getClientId(OutParameters parameters) {
        String id = null;
        if (parameters == null) {
            return id;
        }
        if (parameters.protocol == 100) {
            id = EncryptUtil.md5EncryData16(parameters.sourceUid);
        } else {
            id = EncryptUtil.md5EncryData16(parameters.sourceIp);
        }
        return id;
    }

    public static String getClientIdFromUser(NetCastUserBean user) {
        return EncryptUtil.md5EncryData16(user.suid);
    }


    /**
     * 移除投屏会话并打印剩余会话数量
     */
    public static void logSessionSizes(OutParameters parameters) {
        Session session = Session.getInstance();
        // Any exception is logged and swallowed; if the first removal throws, the second one is
        // skipped.
        try {
            removePlayInfo(session.outParameters, parameters);
            SinkLog.i(TAG, "sourceMap size: " + session.outParameters.size());

            // The same parameters are removed from protocolParams.castSessions, which the log
            // labels dyingSessions.
            removePlayInfo(session.protocolParams.castSessions, parameters);
            SinkLog.i(TAG, "dyingSessions size: " + session.protocolParams.castSessions.size());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Tries an exact getKey() match first. Failing that, it removes the first value whose
     * getKeyWithoutUri() equals that of parameters, so each call removes at most one entry. A null
     * map or null parameters is logged and ignored.
     */
    public static void removePlayInfo(Map<String, OutParameters> map, OutParameters parameters) {
        if (map == null || parameters == null) {
            SinkLog.i(TAG, "removePlayInfo invalid input map: " + map + " / " + parameters);
            return;
        }
        SinkLog.i(TAG, "removePlayInfo : " + parameters);
        try {
            if (map.containsKey(parameters.getKey())) {
                map.remove(parameters.getKey());
                SinkLog.i(TAG, "remove key: " + parameters.getKey());
                return;
            }
            // Removing through the iterator keeps the values scan from throwing
            // ConcurrentModificationException.
            Iterator<OutParameters> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                OutParameters out = iterator.next();
                // Null values in the map are skipped.
                if (out != null && out.getKeyWithoutUri().equals(parameters.getKeyWithoutUri())) {
                    SinkLog.i(TAG, "remove key without uri: " + parameters.getKeyWithoutUri());
                    iterator.remove();
                    return;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }

    /**
     * Stores the same object under its key in both maps that logSessionSizes later removes it
     * from; inserting the same key again replaces the earlier entry.
     */
    public static void insertSession(OutParameters parameters) {
        if (parameters == null) {
            SinkLog.w(TAG, "insertSession ignore");
            return;
        }
        Session session = Session.getInstance();
        session.protocolParams.castSessions.put(parameters.getKey(), parameters);
        session.outParameters.put(parameters.getKey(), parameters);
    }


    /**
     * Hashes the Bridge device id for the unique MAC and package name plus the current millis. The
     * 32-character MD5 is then split into 8-4-4-4-12 groups joined by dashes, so each call gives a
     * new value. Any exception, such as a null or too-short hash, returns null.
     */
    public static String generateDeviceUuid(Context context) {
        try {
            String mac = MacAddressUtil.getUniqueMac(context);
            String packageName = context.getPackageName();
            String uuid = Bridge.createDeviceId(mac, packageName) + System.currentTimeMillis();

            String originalHash = EncryptUtil.md5EncryData(uuid);


            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(originalHash.substring(0, 8));
            sb.append("-");
            sb.append(originalHash.substring(8, 12));
            sb.append("-");
            sb.append(originalHash.substring(12, 16));
            sb.append("-");
            sb.append(originalHash.substring(16, 20));
            sb.append("-");
            sb.append(originalHash.substring(20, 32));
            return sb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }


}
