/*
 * Handler callback tied to a NetCodeCreator that reads the creator's current context and port each
 * time the refresh message fires.
 */
package com.hpplay.sdk.sink.pincode;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Requests a fresh cloud pin code when the refresh message fires.
 */
class NetCodeRefreshCallback implements Handler.Callback {
    final NetCodeCreator owner;

    NetCodeRefreshCallback(NetCodeCreator owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            SinkLog.i("NetCodeCreator", "refresh pin code");
            owner.createPinCode(owner.context, owner.port);
        }
        // Returns false even after handling, so the Handler still passes the message on to its own
        // handleMessage.
        return false;
    }
}
