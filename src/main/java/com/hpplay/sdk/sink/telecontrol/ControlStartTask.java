/*
 * Binds the telecontrol server socket on a worker thread, falls back to a system-chosen port, then
 * blocks in the server's accept loop.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.IOException;

/**
 * Opens the telecontrol server socket and serves clients until it is closed. When the port is
 * taken, a free one is used and the owner told about it.
 */
class ControlStartTask implements Runnable {
    private static final String TAG = "Telecontrol";
    final TelecontrolServer server;
    final int port;

    ControlStartTask(TelecontrolServer server, int port) {
        this.server = server;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            try {
                // A bind failure here is retried once on port 0; if that also fails, the outer
                // catch ends the task.
                server.createServerSocket(port);
            } catch (IOException e) {
                SinkLog.w(TAG, "port " + port + " unavailable " + e);
                server.createServerSocket(0);
            }
            // a taken port, or none saved yet (0), gives a free one: the owner is told which
            if (server.serverSocket.getLocalPort() != port && server.listener instanceof TelecontrolProcessor) {
                ((TelecontrolProcessor) server.listener).onChangeServerPort(server.serverSocket.getLocalPort());
            }
            // Blocks accepting clients; an IOException from it falls through to the outer catch.
            server.acceptLoop();
        } catch (IOException e) {
            SinkLog.w(TAG, "server ended " + e);
            // resetState runs only when isStoppedByClient() reports false; otherwise the server
            // state is left as it is.
            if (!server.isStoppedByClient()) {
                server.resetState();
            }
        }
    }
}
