/*
 * Receives the HTTP result of one ADRequest call, parses it into an ADBean and passes it to the
 * owning ADRequest's callback with the ad position and the request id echoed from the parameter.
 * When built with saveConfig true, it also stores the server's ad timeout and retry count in
 * Preference, which VideoPatchADRequest reads on its next attempts.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AdRequestResultListener implements AsyncHttpRequestListener {

    final ADRequest adRequest;
    final String adPosition;
    final boolean saveConfig;

    AdRequestResultListener(ADRequest adRequest, String adPosition, boolean saveConfig) {
        this.adRequest = adRequest;
        this.adPosition = adPosition;
        this.saveConfig = saveConfig;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.i("AD_ADRequest", "requestAD result: " + parameter.out);
        // Cleared first so a later release does not try to cancel a task that has already
        // finished.
        adRequest.requestTask = null;
        // resultType 2: request cancelled
        if (parameter.out.resultType == 2) {
            SinkLog.i("AD_ADRequest", "requestAD cancel ");
        } else {
            // A null bean is still handed to the callback, which treats it as a failure; the
            // Preference update below is skipped in that case.
            ADBean adBean = JsonWrapper.fromJson(parameter.out.result, ADBean.class);
            if (adRequest.callback != null) {
                adRequest.callback.onRequestAD(adPosition, parameter.in.id, adBean);
            }
            if (saveConfig && adBean != null) {
                Preference.getInstance().setAdTimeout(adBean.adtout);
                Preference.getInstance().setAdRetryNum(adBean.adrnum);
                SinkLog.i("AD_ADRequest", "requestAD result,adBean.adtout=" + adBean.adtout + "  adBean.adrnum=" + adBean.adrnum);
            }
        }
    }
}
