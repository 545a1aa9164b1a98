/*
 * Wraps a single sendCastStatus call so that it can be posted or scheduled as a Runnable.
 */
package com.hpplay.sdk.sink.telecontrol;

/**
 * Resends the cast status once playback has settled after a resume.
 */
class RefreshTask implements Runnable {
    final TelecontrolServer server;

    RefreshTask(TelecontrolServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        server.sendCastStatus();
    }
}
