/*
 * Logs page starts and turns WebView load results into report events for its VipAuthWebView:
 * errors trigger the view's once-only failure report, and a finished page sends a success event
 * chosen by the view's type.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VipAuthWebViewClient extends WebViewClient {
    final VipAuthWebView webView;

    VipAuthWebViewClient(VipAuthWebView vipAuthWebView) {
        this.webView = vipAuthWebView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        SinkLog.i("VipAuthWebView", "onPageStarted");
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On Android M and later the request-based overload below reports instead, and its super
        // call forwards main-frame errors here, so the SDK check keeps those errors from being
        // handled twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SinkLog.w("VipAuthWebView", "onReceivedError errorCode: " + errorCode + "  description: " + description);
            webView.reportLoadFail();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(view, webResourceRequest, webResourceError);
        SinkLog.w("VipAuthWebView", "onReceivedError, webResourceRequest error");
        // Only failures of the main page are reported; errors for images, scripts or other
        // sub-resources are just logged.
        if (webResourceRequest.isForMainFrame()) {
            webView.reportLoadFail();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        SinkLog.w("VipAuthWebView", "onPageFinished");
        // Type 1 sends the purchase-page success event and type 3 an enterprise-auth event with
        // code 9; type 2 and unknown types send nothing.
        switch (webView.type) {
            case VipAuthWebView.TYPE_PRIMARY:
                SinkDataReport.getInstance().reportBuyVipPageLoadSuccess();
                break;
            case VipAuthWebView.TYPE_TERTIARY: {
                SinkDataReport.getInstance().reportEnterpriseAuth(9);
            }
            break;
            case VipAuthWebView.TYPE_SECONDARY:
            default:
                break;
        }
    }
}
