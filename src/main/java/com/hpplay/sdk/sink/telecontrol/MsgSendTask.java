/*
 * Fills a bean of the given command type through the listener, then broadcasts that one bean to
 * every control client.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;

import java.util.ArrayList;

/**
 * Asks the listener for the state of one command type and pushes it to every control client.
 */
class MsgSendTask implements Runnable {
    final TelecontrolServer server;
    final int type;

    MsgSendTask(TelecontrolServer server, int type) {
        this.server = server;
        this.type = type;
    }

    @Override
    public void run() {
        // With no listener, nothing is sent at all.
        if (server.listener == null) {
            return;
        }
        TelecontrolBean bean = server.createBean(type);
        // Whatever the listener leaves in bean.out is what each client receives.
        server.listener.onExecuteAction(bean);
        for (ClientConnection client : new ArrayList<>(server.clients.values())) {
            if (client.connectionType == 1) {
                server.sendData(client.socket, bean);
            }
        }
    }
}
