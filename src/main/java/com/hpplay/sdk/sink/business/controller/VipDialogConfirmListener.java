/*
 * Handles the confirm click of the VIP dialog. It dismisses the dialog and clears the controller's
 * reference to it, then opens a VipAuthWebView on buyVipUrl.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.dialog.NegativeClickListener;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;

class VipDialogConfirmListener implements NegativeClickListener {
    final EnterpriseDeviceLimitController controller;

    VipDialogConfirmListener(EnterpriseDeviceLimitController controller) {
        this.controller = controller;
    }

    @Override
    public void click(View view) {
        //用户点击购买会弹出webview提示
        controller.dialog.dismiss();
        controller.dialog = null;
        controller.vipAuthWebView = new VipAuthWebView(controller.getContext(), controller.buyVipUrl, false, 3);
        // The destroy callback removes this web view from the controller and clears its field
        // again.
        controller.vipAuthWebView.setCallback(new VipAuthWebViewListener(this));
        // Both -1 values are MATCH_PARENT, so the web view covers the whole controller.
        controller.addView(controller.vipAuthWebView, new FrameLayout.LayoutParams(-1, -1));
    }
}
