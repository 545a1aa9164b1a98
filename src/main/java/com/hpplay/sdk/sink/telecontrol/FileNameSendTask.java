/*
 * Builds one film-name reply bean holding the title and sends that same bean to each client whose
 * connectionType is 1.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TeleCommand;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;

import java.util.ArrayList;

/**
 * Pushes the title of the current media to every control client.
 */
class FileNameSendTask implements Runnable {
    final TelecontrolServer server;
    final String title;

    FileNameSendTask(TelecontrolServer server, String title) {
        this.server = server;
        this.title = title;
    }

    @Override
    public void run() {
        TelecontrolBean bean = server.createBean(TeleCommand.TE_RECEIVE_GET_FILM_NAME);
        bean.out = new String[]{title};
        // Iterates a copy of the client map's values, so clients added or removed meanwhile
        // (SocketWatchTask removes them) do not disturb the loop.
        for (ClientConnection client : new ArrayList<>(server.clients.values())) {
            if (client.connectionType == 1) {
                server.sendData(client.socket, bean);
            }
        }
    }
}
