/*
 * Loads one page with JavaScript, DOM storage and app cache on, exposes a VipAuthJsBridge to page
 * scripts, and reports load outcomes through VipAuthWebViewClient. The type decides which success
 * event the client sends, and a load failure is reported at most once per view. handleBackKey lets
 * an owner end the page on a Back release by notifying the DestroyListener and detaching the
 * client.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * WebView封装，支持跳转VIP购买段和企业认证流程
 */
public class VipAuthWebView extends WebView {
    Session session;
    Context context;
    public static final int TYPE_PRIMARY = 1; // 购买VIP
    public static final int TYPE_SECONDARY = 2;
    public static final int TYPE_TERTIARY = 3; // 企业认证
    private DestroyListener callback;
    /**
     * One of the TYPE_ constants; VipAuthWebViewClient reads it when a page finishes loading.
     */
    int type;
    private final String TAG = "VipAuthWebView";
    private boolean reportFailed = false;
    private WebViewClient webClient = new VipAuthWebViewClient(this);
    boolean retryEnabled;
    String extra;

    /**
     * Both error callbacks of the client call this, so several failing loads still send one report
     * per view.
     */
    final void reportLoadFail() {
        if (!reportFailed) {
            SinkLog.i(TAG, "reportLoadFail");
            SinkDataReport.getInstance().reportBuyVipPageLoadFail();
            reportFailed = true;
        }
    }

    public void setCallback(DestroyListener callback) {
        this.callback = callback;
    }

    public VipAuthWebView(Context context, String url, boolean showCloseHint, int type) {
        // Delegates with an empty extra string.
        this(context, url,"", showCloseHint, type);
    }

    public VipAuthWebView(Context context, String url, String extra) {
        // Defaults to the primary type with the close-hint flag on.
        this(context, url, extra,true, TYPE_PRIMARY);
    }



    /**
     * Every constructor ends here, and the fields are set before setupWebView starts the load, so
     * callbacks that read type see the final value.
     */
    private VipAuthWebView(Context context, String url, String extra, boolean showCloseHint, int type) {
        super(context);
        this.context = context;
        this.session = Session.getInstance();
        this.type = type;
        this.extra = extra;
        this.retryEnabled = showCloseHint;
        setupWebView(url);
    }

    private void setupWebView(String url) {
        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);

        // The app cache is capped at 8 * 1024 * 1024 = 8388608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge under the name JavaScriptHandler; adding it before loadUrl
        // lets the first page use it.
        this.addJavascriptInterface(new VipAuthJsBridge(this),"JavaScriptHandler");
        setWebViewClient(webClient);
        SinkLog.i(TAG, "load url: " + url);
        loadUrl(url);
        // Taking focus lets D-pad and Back keys reach this view.
        requestFocus();
    }

    // placeholder secret
    static final int[] ENCODED_CHARS = new int[]{
        80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82
    };

    /**
     * Casts each int to a char in order and joins them; a null or empty array gives null.
     */
    String charsToString(int [] ints) {
        String result = null;
        if (ints == null || ints.length <= 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        for (int chars : ints) {
            sb.append((char)chars);
        }
        result = sb.toString();
        return result;
    }

    /**
     * Acts only on a Back release that is not a repeat and returns true then; any other event
     * returns false so the caller can handle it. Once fired, the client is detached and later load
     * events are no longer reported.
     */
    public boolean handleBackKey(KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if (callback != null) {
                    SinkLog.i(TAG, "destroy web view..");
                    callback.onDestroy();
                }
                setWebViewClient(null);
                webClient = null;
                result = true;
            }
        }
        return result;
    }


}
