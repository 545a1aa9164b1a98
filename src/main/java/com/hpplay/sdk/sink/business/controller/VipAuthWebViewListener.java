/*
 * Runs when the VIP purchase web view is destroyed. It reaches the controller through the confirm
 * listener, removes the web view from it and clears its reference, so a later purchase click can
 * create a new one.
 */
package com.hpplay.sdk.sink.business.controller;

import com.hpplay.sdk.sink.business.view.DestroyListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VipAuthWebViewListener implements DestroyListener {
    final VipDialogConfirmListener listener;

    VipAuthWebViewListener(VipDialogConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        listener.controller.removeView(listener.controller.vipAuthWebView);
        listener.controller.vipAuthWebView = null;
        SinkLog.i("EnterpriseDeviceLimitController", "VipAuthWebViewListener,onDestroy");
    }
}
