package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

/**
 * Plays the patch ads the request found; without ads, or when the request is cancelled, the
 * patch ends so the video starts.
 */
class PlayController implements VideoPatchListener {
    final ProcessVideoPatchAD owner;

    PlayController(ProcessVideoPatchAD owner) {
        this.owner = owner;
    }

    @Override
    public void onRequest(OutParameters playInfo, boolean hasAd, List<ADBean.DataBean> beans) {
        SinkLog.i("AD_ProcessVideoPatchAD", "onRequest hasAd: " + hasAd);
        if (hasAd && beans != null && !beans.isEmpty()) {
            owner.processData(beans, playInfo);
        } else {
            owner.notifyAdEnd(1000);
        }
    }

    @Override
    public void onCancelRequest(OutParameters playInfo) {
        owner.notifyAdEnd(-1);
    }
}
