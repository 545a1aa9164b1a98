/*
 * Loops parseData on one socket while both the server and the socket stay open, then drops that
 * client.
 */
package com.hpplay.sdk.sink.telecontrol;

import java.net.Socket;

/**
 * Reads the commands of one client until it closes or the server stops.
 */
class SocketWatchTask implements Runnable {
    final TelecontrolServer server;
    final Socket socket;

    SocketWatchTask(TelecontrolServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        while (server.isRunning() && !socket.isClosed()) {
            server.parseData(socket);
        }
        // Removal uses socket.hashCode() as the key, so clients must be stored under that key.
        server.clients.remove(socket.hashCode());
    }
}
