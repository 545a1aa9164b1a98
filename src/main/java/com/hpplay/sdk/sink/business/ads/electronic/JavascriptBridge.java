/*
 * Object injected into the landing page so the page's script can close the web view.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.hpplay.sdk.sink.store.Session;

/**
 * Exposed to the landing page as "android": the page can close itself, which resumes the patch
 * ad as the back key does.
 */
class JavascriptBridge {
    final ElectronicWebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    JavascriptBridge(ElectronicWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
        // JavaScript interface calls arrive on a WebView background thread, so the close is posted
        // to the main thread that owns the views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ElectronicADProcess process = Session.getInstance().getAdBridge().getElectronicAD();
                // The parent check skips the close once the view is off screen, so a repeated call
                // does nothing.
                if (process != null && webView.getParent() != null) {
                    process.closeWebView();
                }
            }
        });
    }
}
