/*
 * A Runnable that calls the wrapped detector's detectDevices on whichever thread runs it.
 */
package com.hpplay.sdk.sink.util;

class LANDetectorRunnable implements Runnable {
    final LANDetector detector;

    LANDetectorRunnable(LANDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        detector.detectDevices();
    }
}
