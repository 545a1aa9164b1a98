/*
 * Turns Handler messages into NetworkReceiver calls: what 100 reports a network change through
 * onReceive(false), and what 200 restarts the server. Returning true for every code, unknown ones
 * included, marks each message as handled, so the Handler's own handleMessage never runs.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

class ReceiverHandler implements Handler.Callback {
    final NetworkReceiver receiver;

    ReceiverHandler(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // network changed
            case 100:
                receiver.onReceive(false);
                break;
            // restart the server
            case 200:
                receiver.restartServer();
                break;
            default:
                break;
        }
        return true;
    }
}
