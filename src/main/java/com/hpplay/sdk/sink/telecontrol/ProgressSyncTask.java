/*
 * Calls sendCastStatus before syncFileName, so the status reaches clients ahead of the title.
 */
package com.hpplay.sdk.sink.telecontrol;

/**
 * Brings a newly connected phone up to date: play state, rate and media title.
 */
class ProgressSyncTask implements Runnable {
    final TelecontrolServer server;

    ProgressSyncTask(TelecontrolServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        server.sendCastStatus();
        server.syncFileName();
    }
}
