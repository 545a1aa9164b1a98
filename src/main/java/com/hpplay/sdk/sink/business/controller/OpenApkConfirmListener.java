/*
 * Handles the confirm click of the open-APK prompt. It dismisses the dialog and clears the
 * controller's reference, then calls goToApk and reports code 13.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.dialog.NegativeClickListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;

/**
 * 打开APK提示框点击确定
 */
class OpenApkConfirmListener implements NegativeClickListener {
    final EnterpriseDeviceLimitController controller;

    OpenApkConfirmListener(EnterpriseDeviceLimitController controller) {
        this.controller = controller;
    }

    @Override
    public void click(View view) {
        controller.dialog.dismiss();
        controller.dialog = null;
        controller.goToApk();
        SinkDataReport.getInstance().reportEnterpriseAuth(13);
        // The report is sent before finishActivity closes the screen.
        controller.finishActivity();
    }
}
