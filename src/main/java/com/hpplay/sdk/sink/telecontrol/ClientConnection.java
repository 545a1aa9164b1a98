/*
 * Pairs an accepted socket with its client type; connectionType starts at 0, so a client gets no
 * status pushes until it is set to 1.
 */
package com.hpplay.sdk.sink.telecontrol;

import java.net.Socket;

/**
 * A connected phone; connectionType 1 marks a control client (not a screenshot one), which gets
 * the status pushes.
 */
public class ClientConnection {
    public final Socket socket;
    public int connectionType;

    public ClientConnection(Socket socket) {
        this.socket = socket;
    }
}
