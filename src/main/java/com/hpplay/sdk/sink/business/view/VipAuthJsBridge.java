/*
 * Object handed to a VipAuthWebView page's JavaScript. Through onAction the page reports
 * authentication, refresh or logout events, and through getParamsFromAndroid it reads device,
 * session and app details as a JSON string. Both read the host's session: its VIP auth object
 * receives new session values or a logout, and its business callback, when set, receives the raw
 * JSON text with event code 2. Methods marked with JavascriptInterface run on a WebView background
 * thread, not the main thread, so whatever they touch on the host must allow that.
 */
package com.hpplay.sdk.sink.business.view;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.common2.utils.LeboUtil;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义App和Js交互的桥梁类
 * App和WebView交互的桥梁：addJSInterface(Object,String)
 */
class VipAuthJsBridge {

    /**
     * Values of the JSON type field; onAction ignores any other value.
     */
    private static final int ACTION_AUTH = 0x01;
    //web刷新
    private static final int ACTION_REFRESH = 0x02;
    // web退出 uid 不一致
    private static final int ACTION_LOGOUT = 0x03;

    /**
     * The web view whose session, context, retry flag and extra value both bridge methods read.
     */
    final VipAuthWebView host;

    public VipAuthJsBridge(VipAuthWebView view) {
        host = view;
    }

    /**
     * JS 调用 App方法
     * JS调用Android端的方法时需要用@JavascriptInterface注解标注
     * param==jsonString
     * type: 1 鉴权成功  2 web 刷新  3 web logout uid变更
     */
    @JavascriptInterface
    public void onAction(final String param) {
        SinkLog.i("VipAuthWebView", "onAction  json:" + param);
        // Empty text or text that is not JSON is logged and dropped before any session state
        // changes.
        if (TextUtils.isEmpty(param)) {
            SinkLog.w("VipAuthWebView", "onAction json is empty");
            return;
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(param);
        } catch (JSONException e) {
            SinkLog.w("VipAuthWebView", e);
        }
        if (jObj == null) {
            SinkLog.w("VipAuthWebView", "onAction param not json");
            return;
        }
        // optInt gives 0 and optString gives an empty string for missing keys, so a payload
        // without type matches no action. The uuid value is passed to updateSession as its second
        // argument.
        int type = jObj.optInt("type");
        String session = jObj.optString("session");
        String state = jObj.optString("uuid");

        // Auth notifies the callback before updating the session, while refresh updates first; the
        // isvip flag is only logged.
        if (ACTION_AUTH == type) {
            if (host.session.businessCallback != null) {
                host.session.businessCallback.onActionEvent(2, param);
            }
            SinkLog.i("VipAuthWebView", "onAction isVip=" + (jObj.optInt("isvip") == 1));
            host.session.getVipAuthSdk().updateSession(session, state);
        } else if (ACTION_REFRESH == type) {
            host.session.getVipAuthSdk().updateSession(session, state);
            if (host.session.businessCallback != null) {
                host.session.businessCallback.onActionEvent(2, param);
            }
        } else if (ACTION_LOGOUT == type) {
            // Logout clears the VIP auth state whether or not a callback is set.
            host.session.getVipAuthSdk().logout();
            if (host.session.businessCallback != null) {
                try {
                    jObj.put("logout_type", 0);
                } catch (Exception e) {
                    SinkLog.w("VipAuthWebView", "onAction " + e);
                }
                host.session.businessCallback.onActionEvent(2, param);
            }
        }
    }

    /**
     * JS 获取App传递的参数
     * JS调用Android端的方法时需要用@JavascriptInterface注解标注
     * session  ssid
     * appid
     * timestamp
     * hid
     * ehid
     * uid   userId
     * token
     * mac
     * name   deviceName
     * sign
     * key
     * vipe
     * <p>
     * extra 不为空时多出的字段
     * tid
     * u  uid
     * sur  uid
     * v 2.1
     * a 1001
     * as
     * sc appid
     * rsv sdkversion
     * rav appVersionCode
     */
    @JavascriptInterface
    public String getParamsFromAndroid() {
        // One timestamp is read up front, so the timestamp field and whichever signature is built
        // share the same value.
        long timeStamp = System.currentTimeMillis();
        JSONObject object = new JSONObject();
        VipAuthSetting vipAuth = host.session.getVipAuthSdk().getSetting();
        // A failure while filling fields is logged, and the fields added up to that point are
        // still returned, so the page may get a partial object.
        try {
            // The session field is left out when there are no settings or the ssid is empty.
            if (vipAuth != null && !TextUtils.isEmpty(vipAuth.ssid)) {
                object.put("session", vipAuth.ssid);
            }
            object.put("appid", host.session.appId);
            object.put("timestamp", String.valueOf(timeStamp));
            object.put("hid", host.session.getHid());
            object.put("ehid", host.session.getBusinessHelper().getEhid());
            object.put("uid", host.session.getUid(host.context));
            object.put("token", host.session.token);
            // The MAC address is sent upper-cased.
            object.put("mac", DeviceUtil.getMacNoneColon(host.getContext()).toUpperCase());
            object.put("name", Preference.getInstance().getDeviceName());
            object.put("versionCode", SinkUtils.getVersionCode(host.context));
            object.put("version", SinkUtils.getVersionName(host.context));
            // retryEnabled selects the signing scheme. This branch hashes the string
            // "appid=…&timestamp=…&uid=…&key=…" with MD5, upper-cases the result, and also sends
            // key and vipe. For appId 1, timestamp 1000 and uid u, the signed text starts
            // "appid=1&timestamp=1000&uid=u&key=".
            if (host.retryEnabled) {
                StringBuilder ebString = new StringBuilder();
                ebString.append("appid=").append(host.session.appId).append("&timestamp=")
                        .append(timeStamp).append("&uid=").append(host.session.getUid(host.context))
                        .append("&key=").append(host.charsToString(VipAuthWebView.ENCODED_CHARS));
                String sign = EncryptUtil.md5EncryData(ebString.toString()).toUpperCase();
                object.put("sign", sign);
                object.put("key", host.charsToString(VipAuthWebView.ENCODED_CHARS));
                object.put("vipe", String.valueOf(1));
                // The extra fields are added only when the host has a non-empty extra value; they
                // repeat the uid and appId under short keys.
                if (!TextUtils.isEmpty(host.extra)) {
                    object.put("tid", host.session.tid);
                    object.put("u", String.valueOf(LeboUtil.getUid(host.context)));
                    object.put("sur", host.session.getUid(host.context));
                    object.put("v", "2.1");
                    object.put("a", "1001");
                    object.put("as", SinkDataReport.getInstance().asParam);
                    object.put("as", SinkDataReport.getInstance().asParam);
                    object.put("sc", host.session.appId);
                    object.put("rsv", SinkUtils.getSdkVersionString());
                    object.put("rav", SinkUtils.getVersionCode(host.context));
                }
            } else {
                // The other scheme joins its values with no separators: uid u, appId 1, package p
                // and timestamp 1000 give "u1p1000". The user id is appended before hashing, and
                // entryType 2 marks this scheme.
                String md5Src = host.session.getUid(host.getContext()) + host.session.appId + host.getContext().getPackageName() + timeStamp;
                object.put("entryType", 2);
                object.put("sign", EncryptUtil.md5EncryData(md5Src + SinkUtils.getUserId()));
            }
        } catch (Exception e) {
            SinkLog.w("VipAuthWebView", "getParamsFromAndroid,Exception " + e);
        }
        String params = object.toString();
        // the params carry token, key and sign, so only their size is logged
        SinkLog.i("VipAuthWebView", "getParamsFromAndroid,param length " + params.length());
        return params;
    }

}
