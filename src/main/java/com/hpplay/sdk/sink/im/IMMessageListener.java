/*
 * Default OnMessageListener that logs only the action number, not the message text; to act on a
 * message, override onMsg.
 */
package com.hpplay.sdk.sink.im;

import com.hpplay.sdk.sink.longlink.OnMessageListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Base for IM message handlers; logs every message it is given.
 */
public class IMMessageListener implements OnMessageListener {
    private static final String TAG = "IMMessageListener";

    @Override
    public void onMsg(long action, String msg) {
        SinkLog.i(TAG, "onMsg " + action);
    }
}
