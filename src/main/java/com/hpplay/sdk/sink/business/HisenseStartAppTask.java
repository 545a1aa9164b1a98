/*
 * Runnable that hands a cast to an external app. It registers the parameters with the dispatcher's
 * session before launching the app named by appId through StartAppUtil, so the session already
 * holds them when the launch starts.
 */
package com.hpplay.sdk.sink.business;

import com.zalmevik.hitv.hicloud.StartAppUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HisenseStartAppTask implements Runnable {
    final Dispatcher dispatcher;
    final OutParameters parameters;
    final String appId;

    HisenseStartAppTask(Dispatcher dispatcher, OutParameters parameters, String appId) {
        this.dispatcher = dispatcher;
        this.parameters = parameters;
        this.appId = appId;
    }

    @Override
    public void run() {
        SinkLog.w(Dispatcher.TAG, "startActivity hisense delay 1200ms");
        dispatcher.session.addOutParameter(parameters);
        StartAppUtil.getInstance().startApp(dispatcher.context, appId);
    }
}
