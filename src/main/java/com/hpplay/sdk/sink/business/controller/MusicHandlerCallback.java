/*
 * Handler callback for the music controller. Message 1 is the delayed request to close the music
 * UI, done by destroying the current UiSession. It returns true only for message 1, so any other
 * message falls through to the Handler's own handleMessage.
 */
package com.hpplay.sdk.sink.business.controller;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MusicHandlerCallback implements Handler.Callback {
    final MusicPlayController controller;

    MusicHandlerCallback(MusicPlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 1:
                result = true;
                SinkLog.i("MusicPlayController", "delay finish music ui");
                UiSession.getInstance().destroy();
                break;
        }
        return result;
    }
}
