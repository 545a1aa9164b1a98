/*
 * Runs one lelink scan: releases the previous mDNS handler, creates a new one wired to
 * monitor.deviceListener and starts browsing.
 */
package com.hpplay.sdk.sink.service.monitor;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ScanLelinkTask implements Runnable {
    final Monitor monitor;

    ScanLelinkTask(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        SinkLog.i("Monitor", "scanLelink");
        try {
            if (monitor.mdnsHandler != null) {
                monitor.mdnsHandler.release();
                monitor.mdnsHandler = null;
            }
            monitor.mdnsHandler = new MdnsBrowseHandler();
            monitor.mdnsHandler.setListener(monitor.deviceListener);
            // Armed before browsing, and startBrowse logs its own errors, so a browse that fails
            // or finds nothing still ends in the timeout and counts as a failure.
            monitor.scheduleLelinkTimeout();
            try {
                monitor.mdnsHandler.startBrowse();
            } catch (Exception e) {
                SinkLog.w("Monitor", e);
            }
        } catch (Exception e) {
            SinkLog.w("Monitor", e);
        }
    }
}
