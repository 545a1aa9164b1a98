/*
 * Decides, once the ad request for an incoming cast completes, whether the cast goes to the player
 * UI (where an ad can run first) or is handed on through startCastOutside. The cast-control client
 * can veto the cast entirely. Otherwise only the first ad bean is examined, and every path that
 * does not return early ends in startCastOutside.
 */
package com.hpplay.sdk.sink.business;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean.DataBean;
import com.hpplay.sdk.sink.business.ads.ADPresenter;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchListener;
import com.hpplay.sdk.sink.business.ads.model.ADInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

import java.io.File;
import java.util.List;

class DispatcherAdListener implements VideoPatchListener {
    final Dispatcher dispatcher;

    DispatcherAdListener(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onRequest(OutParameters playinfo, boolean hasAd, List<DataBean> beans) {
        // A rejected cast returns here without launching the player UI and without calling
        // startCastOutside.
        if (!Session.getInstance().getControlClient().allowCast(playinfo)) {
            SinkLog.w(Dispatcher.TAG, "onRequest cast control reject this cast");
            return;
        }
        if (hasAd && beans != null && beans.size() > 0) {
            DataBean adBean = beans.get(0);
            // pt 2 runs ProcessVideoPatchAD on a fresh, detached RelativeLayout and then still
            // falls through to startCastOutside below.
            if (adBean.pt == 2) {
                new ProcessVideoPatchAD(dispatcher.context, new RelativeLayout(dispatcher.context)).process(playinfo);
                SinkLog.i(Dispatcher.TAG, "onRequest adBean.pt:" + adBean.pt + ", do not play ad,dispatch cast");
            } else {
                // t 1 always launches the player UI. t 2 launches it only when the ad file is
                // already on disk or playFlag is 1. Any other t falls through to startCastOutside.
                switch (adBean.t) {
                    case 1:
                        dispatcher.launchPlayerUI(playinfo);
                        return;
                    case 2:
                        SinkLog.i(Dispatcher.TAG, "onRequest filemd5: " + adBean.md5 + " sourceUrl: " + adBean.surl);
                        ADInfo adInfo = ADPresenter.createADInfo(adBean);
                        String filePath = dispatcher.session.getAdFileManager().getADPath(CreateUtils.createAdInputBean(adInfo), 0);
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            // the ad file is already on disk
                            SinkLog.i(Dispatcher.TAG, "onADValid, has valid AD");
                            dispatcher.launchPlayerUI(playinfo);
                            return;
                        }
                        if (adInfo.playFlag == 1) {
                            dispatcher.launchPlayerUI(playinfo);
                            return;
                        }
                    // A t 2 bean whose file is missing and whose playFlag is not 1 falls into this
                    // empty default and goes on to startCastOutside.
                    default:
                        ;
                }
            }
        }
        SinkLog.i(Dispatcher.TAG, "onADValid,there has no valid AD,dispatch cast");
        dispatcher.startCastOutside(playinfo);
    }

    @Override
    public void onCancelRequest(OutParameters playInfo) {
        SinkLog.i(Dispatcher.TAG, "onCancelRequest playInfo: " + playInfo);
    }
}
