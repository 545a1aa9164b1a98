/*
 * Handler callback for a MultiplePlayerView that forwards message code 1, with the whole message,
 * to the view's onPlayError, and only logs other codes.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerViewHandler implements Handler.Callback {

    final MultiplePlayerView view;

    PlayerViewHandler(MultiplePlayerView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message message) {
        SinkLog.i("MultiplePlayerView", "handleMessage: " + message.what);
        switch (message.what) {
            case 1:
                view.onPlayError(message);
                break;
        }
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }
}
