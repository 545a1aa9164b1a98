/*
 * Posted by DeviceScanner; each run re-enters startReport, which reports if due and posts this
 * runnable again.
 */
package com.hpplay.sdk.sink.cloud;

class ScanRunnable implements Runnable {
    final DeviceScanner scanner;

    ScanRunnable(DeviceScanner deviceScanner) {
        this.scanner = deviceScanner;
    }

    @Override
    public void run() {
        this.scanner.startReport();
    }
}
