/*
 * WebView that loads an interactive ad page for a cast. The constructor enables JavaScript,
 * registers a JavascriptBridge under the name "android" and an ElectronicWebViewClient, then fills
 * the ADInfo web URL template with ad, video, device and session values and loads the result.
 * release destroys the view.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.business.ads.model.ADInfo;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.URLEncoder;

public class ElectronicWebView extends WebView {
    private final String TAG = "ElectronicADWebView";
    /**
     * Tokens in adInfo.webUrl; each one is replaced wherever it occurs.
     */
    private static final String AMID_PLACEHOLDER = "__AMID__";
    private static final String ADS_PLACEHOLDER = "__ADS__";
    private static final String MAC_PLACEHOLDER = "__M_MAC__";
    private static final String ADPOS_PLACEHOLDER = "__ADPOS__";
    private static final String APPID_PLACEHOLDER = "__APPID__";

    private static final String UID_PLACEHOLDER = "__UID__";

    private static final String HID_PLACEHOLDER = "__HID__";
    private static final String HNAME_PLACEHOLDER = "__HNAME__";
    private static final String SUB_ADS_PLACEHOLDER = "__SUB_ADS__";


    private WebViewClient webViewClient = new ElectronicWebViewClient(this);

    private Context context;

    private final ADInfo adInfo;


    @SuppressLint("SetJavaScriptEnabled")
    public ElectronicWebView(Context context, String videoUrl, ADInfo adInfo) {
        super(context);
        this.context = context;
        this.adInfo = adInfo;
        init(videoUrl, adInfo);
    }

    public ADInfo getAdInfo() {
        return adInfo;
    }

    private void init(String videoUrl, ADInfo adInfo) {
        SinkLog.i(TAG, "init");
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        /**
         * 添加js交互代码
         */
        addJavascriptInterface(new JavascriptBridge(this), "android");
        // The bridge and the client are registered before loadUrl so that the first page load can
        // use them.
        setWebViewClient(webViewClient);

        Session session = Session.getInstance();

        // The URL is built by passing the template through one replacement per token; each step
        // returns a null or empty template unchanged, so loadUrl receives it as it is.
        String amId = adInfo.webUrl;
        amId = replacePlaceholder(AMID_PLACEHOLDER, String.valueOf(adInfo.adId), amId);

        amId = replacePlaceholder(ADS_PLACEHOLDER, videoUrl, amId);

        String macAddress = getMacAddress(context);
        amId = replacePlaceholder(MAC_PLACEHOLDER, macAddress, amId);

        // The ad position token always gets the fixed value 11.
        amId = replacePlaceholder(ADPOS_PLACEHOLDER, String.valueOf(11), amId);

        amId = replacePlaceholder(APPID_PLACEHOLDER, session.appId, amId);

        amId = replacePlaceholder(UID_PLACEHOLDER, session.getUid(context), amId);

        amId = replacePlaceholder(HID_PLACEHOLDER, session.getHid(), amId);

        amId = replacePlaceholder(SUB_ADS_PLACEHOLDER, adInfo.subAds, amId);

        // Only the host name is URL-encoded as UTF-8; if encoding throws, the token is replaced
        // with an empty string. The other values go in unencoded.
        String hostName = "";
        try {
            hostName = URLEncoder.encode(Preference.getInstance().getHostName(), "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG,e);
        }
        amId = replacePlaceholder(HNAME_PLACEHOLDER, hostName, amId);

        SinkLog.i(TAG, "init load Url:" + amId);
        loadUrl(amId);
    }

    /**
     * Skips the replacement when the placeholder or source is empty or dest equals the
     * placeholder, returning source unchanged. For example, "a__UID__b" with dest "42" becomes
     * "a42b".
     */
    private String replacePlaceholder(String placeholder, String dest, String source) {
        if (!TextUtils.isEmpty(placeholder) && !TextUtils.isEmpty(source) && !TextUtils.equals(placeholder, dest)) {
            while (source.contains(placeholder)) {
                source = source.replace(placeholder, dest);
            }
        }
        return source;
    }

    private String getMacAddress(Context context) {
        // Gives the MAC without colons in upper case, or an empty string when none is available,
        // so the token is cleared rather than left in the URL.
        String mac = DeviceUtil.getMacNoneColon(context);
        if (TextUtils.isEmpty(mac)) {
            mac = "";
        } else {
            mac = mac.toUpperCase();
        }
        return mac;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        destroy();
    }

}
