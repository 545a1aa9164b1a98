/*
 * Second step of the BU upgrade: parses the server reply into a ModuleBean and starts the file
 * download only for a strictly newer version that has a url.
 */
package com.hpplay.sdk.sink.upgrade;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Reads the upgrade reply; a newer BU version with a download url starts the file download.
 */
final class UpdateInfoCallback implements AsyncHttpRequestListener {
    private static final String TAG = "Upgrade";
    private final Upgrade upgrade;

    UpdateInfoCallback(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // resultType 2: request was cancelled
        if (parameter.out.resultType == 2 || parameter.out.result == null) {
            SinkLog.w(TAG, "requestUpdateZip no result " + parameter.out.resultType);
            return;
        }
        SinkLog.i(TAG, "requestUpdateZip result: " + parameter.out.result);
        ModuleBean bean = JsonWrapper.fromJson(parameter.out.result, ModuleBean.class);
        // A reply that parses but lacks status 200 or data counts as no update.
        if (bean == null || bean.status != 200 || bean.data == null) {
            SinkLog.i(TAG, "requestUpdateZip no update");
            return;
        }
        // Example: with BU_VERSION 5, a reply of 5 stops here, while 6 with a non-empty url goes
        // on to the download.
        if (bean.data.bversion <= Upgrade.BU_VERSION || TextUtils.isEmpty(bean.data.url)) {
            SinkLog.i(TAG, "requestUpdateZip already newest " + bean.data.bversion);
            return;
        }
        upgrade.downloadUpdateFile(bean, bean.data.url);
    }
}
