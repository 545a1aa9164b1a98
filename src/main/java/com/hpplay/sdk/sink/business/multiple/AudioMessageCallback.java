/*
 * Handler callback for a MultipleAudioPlayer's messages; what code 1 tears down a UI session and
 * other codes are ignored.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.UiSession;

class AudioMessageCallback implements Handler.Callback {
    final MultipleAudioPlayer player;

    AudioMessageCallback(MultipleAudioPlayer mup) {
        player = mup;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // msg.obj must be non-null; its string form is the session key to destroy.
                UiSession.getInstance().destroyWithKey(msg.obj.toString());
                break;
            default:
                break;
        }
        return false;
    }
}
