/*
 * Receives the reply to the VIP prompt request and always ends by calling showEnterpriseDialog. On
 * success it may update the dialog text and the purchase URL from two entries in the reply.
 */
package com.hpplay.sdk.sink.business.controller;

import com.hpplay.sdk.sink.bean.cloud.ResPositionInfoBean;
import com.hpplay.sdk.sink.cloud.ResPositionCallback;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

/**
 * VIP提示语请求回调
 */
class VipTipsCallback implements ResPositionCallback {

    final EnterpriseDeviceLimitController controller;

    VipTipsCallback(EnterpriseDeviceLimitController controller) {
        this.controller = controller;
    }

    @Override
    public void success(Map<String, ResPositionInfoBean.DataEntity> resPositionInfoBean) {
        ResPositionInfoBean.DataEntity vipPositionData = resPositionInfoBean.get("TV_ZYW_APK_TPSX");
        if (vipPositionData != null && vipPositionData.context != null) {
            // The entry's text is used as a format template with maxDeviceCount as the argument;
            // if the entry is missing, the earlier openVipContent stays.
            controller.openVipContent = String.format(vipPositionData.context, controller.maxDeviceCount);
        }
        ResPositionInfoBean.DataEntity vipPositionData2 = resPositionInfoBean.get("TV_VIPZYW_QY_SQGM");
        if (vipPositionData2 != null && vipPositionData2.url != null) {
            // This URL is the one VipDialogConfirmListener opens. If it is missing, the earlier
            // buyVipUrl is kept.
            controller.buyVipUrl = vipPositionData2.url;
        }

        controller.showEnterpriseDialog(controller.openVipContent);
    }

    @Override
    public void error(String msg) {
        SinkLog.w("EnterpriseDeviceLimitController", "showOpenVipDialog error:" + msg);
        // A failed request shows the dialog with the existing openVipContent and leaves buyVipUrl
        // unchanged.
        controller.showEnterpriseDialog(controller.openVipContent);
    }

}
