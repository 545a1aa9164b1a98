package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.PatchResultListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Receives each ad chosen by the patch dispatcher and gives it to the owner's presenter. A shown
 * ad either loads an electronic overlay (ise 1) or sends a data report. A failed show is reported
 * as a finished pre-roll, so playback can continue without ads.
 */
class VideoPatchResultListener implements PatchResultListener {
    final ProcessVideoPatchAD owner;
    final OutParameters parameters;

    VideoPatchResultListener(ProcessVideoPatchAD owner, OutParameters parameters) {
        this.owner = owner;
        this.parameters = parameters;
    }

    @Override
    public void onResult(ADBean.DataBean dataBean) {
        // A released owner has a null presenter, so results that arrive after release are dropped.
        if (owner.adDispatcher == null) {
            SinkLog.w("AD_ProcessVideoPatchAD", "invalid ad dispatcher 1, this should be released");
            return;
        }
        boolean hasAd = owner.adDispatcher.show(dataBean);
        if (hasAd) {
            if (dataBean.ise == 1) {
                Session.getInstance().getAdBridge().loadElectronicAD(owner.context, owner.container, parameters, dataBean);
            } else {
                if (dataBean.subCreative != null) {
                    int cid = dataBean.subCreative.cid;
                }
                SinkDataReport.getInstance().reportElectronicAdRequest(parameters, dataBean.ads, null, "11", dataBean.cid + "", 0, true, false, "208009");
            }
        } else {
            SinkLog.i("AD_ProcessVideoPatchAD", "requestAD has no valid ad");
            // Uses code 1000 so notifyAdEnd applies its once-per-start check, as for a real ad
            // ending.
            owner.notifyAdEnd(1000);//没有广告直接当成片头广告结束
        }
    }
}
