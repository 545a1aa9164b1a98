/*
 * Receives the reply to the open-APK prompt text request and always ends by calling
 * showConnectUserDialog.
 */
package com.hpplay.sdk.sink.business.controller;

import com.hpplay.sdk.sink.bean.cloud.ResPositionInfoBean;
import com.hpplay.sdk.sink.cloud.ResPositionCallback;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

/**
 * 打开APK提示语请求回调
 */
class OpenApkTipsCallback implements ResPositionCallback {
    final EnterpriseDeviceLimitController controller;

    OpenApkTipsCallback(EnterpriseDeviceLimitController controller) {
        this.controller = controller;
    }

    @Override
    public void success(Map<String, ResPositionInfoBean.DataEntity> resPositionInfoBean) {
        ResPositionInfoBean.DataEntity apkPositionData = resPositionInfoBean.get("TV_ZYW_SDK_TPSX");
        if (apkPositionData != null && apkPositionData.context != null) {
            // The entry's text is used as a format template with maxDeviceCount as the argument.
            // Example: a template reading up to %s devices with a count of 5 gives up to 5
            // devices.
            controller.openApkContent = String.format(apkPositionData.context, controller.maxDeviceCount);
        }
        // If the entry or its text is missing, the controller's existing openApkContent is shown
        // unchanged.
        controller.showConnectUserDialog(controller.openApkContent);
    }

    @Override
    public void error(String msg) {
        SinkLog.w("EnterpriseDeviceLimitController", "showOpenApkDialog error:" + msg);
        // A failed request falls back to the existing openApkContent.
        controller.showConnectUserDialog(controller.openApkContent);
    }
}
