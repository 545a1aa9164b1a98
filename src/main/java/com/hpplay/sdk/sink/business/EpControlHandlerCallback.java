/*
 * Handles the delayed what-1 message posted by EpControl. It turns the message object into the
 * cast key and asks the bridge cast controller to stop that cast, passing true. A message with a
 * null object or any other code is ignored, and false is always returned.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class EpControlHandlerCallback implements Handler.Callback {
    final EpControl owner;

    EpControlHandlerCallback(EpControl owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (message.obj == null) {
                    SinkLog.w("EPControl", "handleMessage invalid msg obj");
                    return false;
                }
                SinkLog.i("EPControl", "handleMessage here");
                String key = message.obj.toString();
                if (owner.config != null && owner.config.castController != null) {
                    owner.config.castController.stop(key, true);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
