/*
 * Runs Monitor's scheduled work on the main looper: 1 starts a lelink scan, 2 counts a lelink
 * timeout, 11 starts a DLNA probe and 100 releases the mDNS browse.
 */
package com.hpplay.sdk.sink.service.monitor;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MonitorHandlerCallback implements Handler.Callback {
    final Monitor monitor;

    MonitorHandlerCallback(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1: // scan lelink
                monitor.checkLelinkAlive();
                break;
            case 2: // lelink search timed out
                // After release the handler is null, so a late timeout is ignored.
                if (monitor.handler != null) {
                    monitor.cancelLelinkTimeout();
                    ++monitor.lelinkFailCount;
                    // Example: timeouts 1 to 4 each reschedule a scan after 60 s; the fifth
                    // reports, resets to 0 and schedules nothing, so lelink checks wait for start
                    // or onPageStop.
                    if (monitor.lelinkFailCount >= 5) {
                        SinkLog.w("Monitor", "lelink search failed");
                        monitor.lelinkFailCount = 0;
                        SinkDataReport.getInstance().report("100106001");
                    } else {
                        monitor.handler.removeMessages(1);
                        monitor.handler.sendEmptyMessageDelayed(1, 60000L);
                    }
                }
                break;
            case 11: // scan dlna
                monitor.checkDlnaAlive();
                break;
            case 100: // close mdns browsing
                try {
                    // Nulling the field makes LelinkAliveListener ignore later discoveries until a
                    // new scan.
                    if (monitor.mdnsHandler != null) {
                        monitor.mdnsHandler.release();
                        monitor.mdnsHandler = null;
                    }
                } catch (Exception e) {
                    SinkLog.w("Monitor", e);
                }
                break;
        }

        // False lets the Handler's own handleMessage run, which does nothing in a plain Handler.
        return false;
    }
}
