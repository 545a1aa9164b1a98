/*
 * Callback for a Handler that drives the media controller view: a message whose what is 1 hides
 * the progress view, and other values do nothing.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

class MediaControllerHandler implements Handler.Callback {
    final MediaControllerView controller;

    MediaControllerHandler(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.controller.hideProgressView();
                break;
        }
        // Returning false leaves the message unconsumed, so the Handler's own handleMessage still
        // runs afterwards.
        return false;
    }
}
