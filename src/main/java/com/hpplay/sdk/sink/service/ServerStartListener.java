/*
 * Stores the network string passed to onServerStart directly into the receiver's shared mStartIp
 * field, and always returns 0.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ServerStartListener implements OnServerStartListener {

    final NetworkReceiver receiver;

    ServerStartListener(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public int onServerStart(String net) {
        receiver.mStartIp = net;
        SinkLog.i("NetworkReceiver", "onReceive mStartIp: " + receiver.mStartIp);
        return 0;
    }
}
