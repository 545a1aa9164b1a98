/*
 * Cleans up after a USB auth web view closes: it takes the manager's view out of the layout group,
 * clears the manager's reference and showing flag, and then notifies the optional finish listener.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.view.ViewGroup;

import com.hpplay.sdk.sink.business.view.WebViewFinishListener;
import com.hpplay.sdk.sink.business.view.DestroyListener;

class UsbWebViewCloseListener implements DestroyListener {
    final UsbRightsManager usbManager;
    final ViewGroup group;
    final WebViewFinishListener listener;

    UsbWebViewCloseListener(UsbRightsManager usbRightsManager, ViewGroup group, WebViewFinishListener listener) {
        this.usbManager = usbRightsManager;
        this.group = group;
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        group.removeView(usbManager.webView);
        usbManager.webView = null;
        usbManager.vipWebViewShowing = false;
        if (listener != null) {
            listener.onWebViewFinished();
        }
    }
}
