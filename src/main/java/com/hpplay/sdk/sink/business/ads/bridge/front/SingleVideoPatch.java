/*
 * Dispatcher for ads that are not joined: it passes the first ad straight to the listener,
 * synchronously within start.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

/**
 * Ads that cannot be joined: the first one is shown on its own.
 */
public class SingleVideoPatch extends PatchDispatcher {
    public SingleVideoPatch(Context context) {
        super(context);
    }

    @Override
    public void start(List<ADBean.DataBean> ads, PatchResultListener listener) {
        SinkLog.i("AD_SingleVideoPatch", "start size: " + ads.size());
        // Needs a non-empty list; with an empty one, get throws IndexOutOfBoundsException and the
        // listener is never called.
        listener.onResult(ads.get(0));
    }
}
