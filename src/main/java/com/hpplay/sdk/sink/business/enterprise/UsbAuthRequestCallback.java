/*
 * Receives the cloud resource-info reply for a USB mirror auth and hands the results back to its
 * UsbRightsManager. On success it stores the mirror entry and login URL in the manager and shows
 * the trial dialog for the cast. On failure it shows an error toast and stops that cast along with
 * its paired track.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.cloud.VipResInfoCallback;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;

import java.util.List;

class UsbAuthRequestCallback implements VipResInfoCallback {
    final UsbRightsManager usbManager;
    final Context context;
    final OutParameters parameters;

    UsbAuthRequestCallback(UsbRightsManager usbRightsManager, Context context, OutParameters outParameter) {
        this.usbManager = usbRightsManager;
        this.context = context;
        this.parameters = outParameter;
    }

    @Override
    public void onSuccess(List<VipResInfoBean.DataEntity> datas) {
        // A later entry with the same id overwrites an earlier one, and unmatched ids leave the
        // manager's fields as they were.
        for (VipResInfoBean.DataEntity dataEntity : datas) {
            if (TextUtils.equals("VIPZYW_TV_USBMIRROR", dataEntity.sourceId)) {
                usbManager.usbMirrorEntity = dataEntity;
            }

            if (TextUtils.equals("TV_LOGIN", dataEntity.sourceId)) {
                usbManager.loginAddress = dataEntity.url;
            }
        }
        usbManager.showTrailDialog(context, parameters);
    }

    @Override
    public void onFailed() {
        SinkLog.w("UsbRightsManager", "usb auth request failed");
        SinkToastUtil.showMessage(context, Resource.getString("usb_mirror_request_error"), 1);
        usbManager.stop(parameters);
    }
}
