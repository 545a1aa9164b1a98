/*
 * Handler callback through which SkyworthMediaControllerView hides its control bars later and
 * applies only the last of a burst of seek requests.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.os.Handler;
import android.os.Message;

/**
 * MSG_HIDE (1) slides the control bars away; MSG_SEEK (2) seeks to arg1 after the debounce delay.
 */
class ControllerMessageCallback implements Handler.Callback {
    final SkyworthMediaControllerView view;

    ControllerMessageCallback(SkyworthMediaControllerView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                view.hideControlBars();
                break;
            case 2:
                // Skipped when no player is attached.
                if (view.mediaPlayer != null) {
                    view.mediaPlayer.seekTo(msg.arg1);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage see the message too.
        return false;
    }
}
