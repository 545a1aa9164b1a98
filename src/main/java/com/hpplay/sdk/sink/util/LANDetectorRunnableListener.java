/*
 * Reacts to the end of a detection run. A cancelled run only logs. Any other status tells
 * Preference the detection finished, clears the detector's detectTask, and calls scheduleTimer
 * with the detector's own interval, in that order.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.common2.asyncmanager.AsyncRunnableListener;
import com.hpplay.sdk.sink.store.Preference;

class LANDetectorRunnableListener implements AsyncRunnableListener {

    final LANDetector detector;

    LANDetectorRunnableListener(LANDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onRunResult(int status) {
        // 2 -> cancel
        if (status == 2) {
            SinkLog.i("LANDetector", "runnableListener cancel");
            return;
        }
        SinkLog.i("LANDetector", "runnableListener");
        Preference.getInstance().onLanDetectFinished();
        detector.detectTask = null;
        detector.scheduleTimer(detector.interval);
    }
}
