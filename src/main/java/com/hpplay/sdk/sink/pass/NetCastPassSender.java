/*
 * A thin wrapper that logs and then forwards to the ConnectState singleton without checking the
 * link state.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.longlink.ConnectState;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Sends pass-through data to a cloud sender over the IM long link.
 */
public class NetCastPassSender {
    private static final String TAG = "NetCastPassSender";
    private Context context;

    public NetCastPassSender(Context context) {
        this.context = context;
    }

    public void send(String uid, int action, String msg) {
        SinkLog.i(TAG, "send action: " + action + " to " + uid);
        // ConnectState takes action, message and then uid, so the argument order here differs from
        // send's own parameters.
        ConnectState.getInstance().send(action, msg, uid);
    }
}
