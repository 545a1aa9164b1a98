/*
 * Handles the cancel click of the open-APK prompt in EnterpriseDeviceLimitController. It dismisses
 * the dialog and clears the controller's reference to it, then calls showConnectUser and reports
 * code 14.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.dialog.OnPositiveClickListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;

/**
 * 打开APK提示框点击取消
 */
class OpenApkCancelListener implements OnPositiveClickListener {
    final EnterpriseDeviceLimitController controller;

    OpenApkCancelListener(EnterpriseDeviceLimitController controller) {
        this.controller = controller;
    }

    @Override
    public void click(View view) {
        controller.dialog.dismiss();
        controller.dialog = null;
        //连接用户
        controller.showConnectUser();
        // The confirm listener reports 13, so the two choices are counted separately.
        SinkDataReport.getInstance().reportEnterpriseAuth(14);
    }
}
