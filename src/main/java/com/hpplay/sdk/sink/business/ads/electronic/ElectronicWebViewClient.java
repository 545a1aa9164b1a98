/*
 * Web view client for the electronic ad landing page; it loads every clicked link itself.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Keeps the landing page's links inside the ad's web view.
 */
class ElectronicWebViewClient extends WebViewClient {
    final ElectronicWebView webView;

    ElectronicWebViewClient(ElectronicWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SinkLog.i("ElectronicADWebView", "load url: " + url);
        // Returning true after loading in the same view stops the system from handing the link to
        // an outside browser.
        view.loadUrl(url);
        return true;
    }
}
