/*
 * Routes every message from the dispatcher's Handler to Dispatcher.processMessage. Returning false
 * also lets the Handler's own handleMessage run.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;

class DispatcherHandlerCallback implements Handler.Callback {
    final Dispatcher dispatcher;

    DispatcherHandlerCallback(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean handleMessage(Message message) {
        dispatcher.processMessage(message);
        return false;
    }
}
