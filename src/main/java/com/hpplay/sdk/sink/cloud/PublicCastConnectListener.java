/*
 * Connection listener for the IM link of a PublicCastClient; it handles only a failed connection,
 * logging it and telling the session's auth SDK.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.im.IMConnectListener;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PublicCastConnectListener implements IMConnectListener {

    final PublicCastClient client;

    PublicCastConnectListener(PublicCastClient client) {
        this.client = client;
    }

    @Override
    public void onConnectFailed() {
        SinkLog.i("IM_PublicCastClient", "onConnectFailed");
        Session.getInstance().getAuthSdk().onIMConnectFailed();
    }
}
