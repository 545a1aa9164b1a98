/*
 * Drives a MAC poll through the impl's own handler. Each message 1 stores the fresh hasValidMac
 * result on the impl and, on success, runs initWithValidMac before startServer. On a miss it
 * increments the impl's mMacCheckCount and reposts itself one second later, and it stops reposting
 * once the count reaches 30.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Message 1 (WHAT_CHECK_MAC): a start waits for a MAC, checked once a second (INTERVAL_CHECK_MAC)
 * up to 30 times (MAX_MAC_COUNT); with one, the MAC-dependent init runs and the server starts.
 */
class LelinkCastHandlerCallback implements Handler.Callback {
    final LelinkCastImpl impl;

    LelinkCastHandlerCallback(LelinkCastImpl impl) {
        this.impl = impl;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            impl.hasValidMac = impl.hasValidMac();
            if (impl.hasValidMac) {
                SinkLog.i("LelinkCastImpl", "mac ready after " + impl.mMacCheckCount + " checks");
                impl.initWithValidMac();
                impl.startServer();
            } else if (++impl.mMacCheckCount < 30) {
                impl.mHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                SinkLog.e("LelinkCastImpl", "no crash, start failed, no valid mac");
            }
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
}
