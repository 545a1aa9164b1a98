/*
 * Handles the SDK config response. When the request succeeds and the body parses through
 * SDKConfigDataBean.parseJson with non-null data, slimit, jdpack and cyclean are stored in
 * Preference. A failure, an unparseable body or missing data leaves the stored values as they
 * were.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.SDKConfigDataBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SdkConfigListener implements AsyncHttpRequestListener {
    final AuthSDK authSdk;

    SdkConfigListener(AuthSDK authSDK) {
        this.authSdk = authSDK;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        if (asyncHttpParameter.out.resultType == 0) {
            SinkLog.i("AuthSDK", "requestSdkConfigData result: " + asyncHttpParameter.out.result);
            SDKConfigDataBean parseJson = SDKConfigDataBean.parseJson(asyncHttpParameter.out.result);
            if (parseJson != null && parseJson.data != null) {
                Preference.getInstance().setSlimit(parseJson.data.slimit);
                Preference.getInstance().setJdpack(parseJson.data.jdpack);
                Preference.getInstance().setCyclean(parseJson.data.cyclean);
            }
        }
    }
}
