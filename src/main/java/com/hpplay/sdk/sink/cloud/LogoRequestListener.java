/*
 * Handles the watermark request response. On success, a parsed bean with data becomes
 * Session.waterMark, and the raw JSON is saved by LogoSaveRunnable through AsyncManager. A failed
 * request, an unparseable body or missing data leaves the current watermark unchanged.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LogoRequestListener implements AsyncHttpRequestListener {
    final AuthSDK authSdk;

    LogoRequestListener(AuthSDK authSDK) {
        this.authSdk = authSDK;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        if (asyncHttpParameter.out.resultType == 0) {
            SinkLog.i("AuthSDK", "requestLogo result: " + asyncHttpParameter.out.result);
            WaterMarkBean waterMarkBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, WaterMarkBean.class);
            if (!(waterMarkBean == null || waterMarkBean.data == null)) {
                Session.getInstance().waterMark = waterMarkBean;
                // The raw response text is saved rather than the parsed bean, and the write is
                // handed to AsyncManager instead of running inside this callback.
                AsyncManager.getInstance().exeRunnable(new LogoSaveRunnable(this, asyncHttpParameter), null);
            }
        }
    }
}
