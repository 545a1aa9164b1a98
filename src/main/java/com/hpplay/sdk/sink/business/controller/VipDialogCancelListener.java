/*
 * Handles cancel on the VIP prompt by dismissing and clearing the controller's dialog, connecting
 * the user anyway, and reporting enterprise auth event 10.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.dialog.OnPositiveClickListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;

/**
 * 提示框点击取消
 */
class VipDialogCancelListener implements OnPositiveClickListener {
    final EnterpriseDeviceLimitController controller;

    VipDialogCancelListener(EnterpriseDeviceLimitController controller) {
        this.controller = controller;
    }

    @Override
    public void click(View view) {
        controller.dialog.dismiss();
        controller.dialog = null;
        controller.showConnectUser();
        // Event 10 marks this cancel apart from the open-APK cancel, which reports 14.
        SinkDataReport.getInstance().reportEnterpriseAuth(10);

    }
}
