/*
 * A Handler callback that answers every message, whatever its content, by calling startTask on the
 * wrapped detector and reporting the message as handled.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Message;

class LANDetectorHandlerCallback implements Handler.Callback {
    final LANDetector detector;

    LANDetectorHandlerCallback(LANDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean handleMessage(Message msg) {
        detector.startTask();
        return true;
    }
}
