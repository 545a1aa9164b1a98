/*
 * Handler callback that lets MiMediaControllerView hide its controls later and debounce seeks by
 * posting messages.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 hides the controls; message 2 seeks to arg1, the last target of a debounced seek.
 */
class ControllerHandlerCallback implements Handler.Callback {
    final MiMediaControllerView view;

    ControllerHandlerCallback(MiMediaControllerView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                view.hideControls();
                break;
            case 2:
                // No seek is made when the view has no player attached.
                if (view.mediaPlayer != null) {
                    view.mediaPlayer.seekTo(msg.arg1);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage see the message too.
        return false;
    }
}
