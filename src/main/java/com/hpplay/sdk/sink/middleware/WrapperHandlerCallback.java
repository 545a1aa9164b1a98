/*
 * Runs MediaControllerWrapper.hideView when its auto-hide message (what 1) arrives; other what
 * values are ignored. Returning false also lets the Handler's own handleMessage run.
 */
package com.hpplay.sdk.sink.middleware;

import android.os.Handler;
import android.os.Message;

class WrapperHandlerCallback implements Handler.Callback {
    final MediaControllerWrapper wrapper;

    WrapperHandlerCallback(MediaControllerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // auto-hide message of MediaControllerWrapper
                wrapper.hideView();
                break;
            default:
                break;
        }
        return false;
    }
}
