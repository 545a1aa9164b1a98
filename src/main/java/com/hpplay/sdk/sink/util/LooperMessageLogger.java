/*
 * Printer set as the main Looper's message logger. A line starting with the dispatch prefix starts
 * the JankWatcher timer and one starting with the finish prefix cancels it, which times each
 * message.
 */
package com.hpplay.sdk.sink.util;

import android.util.Printer;

class LooperMessageLogger implements Printer {
    private final String dispatchPrefix;
    private final String finishPrefix;
    final ServerStateHelper monitor;

    LooperMessageLogger(ServerStateHelper debug) {
        this.monitor = debug;
        dispatchPrefix = ">>>>> Dispatching to";
        finishPrefix = "<<<<< Finished to";
    }

    @Override
    public void println(String x) {
        if (x.startsWith(dispatchPrefix)) {
            monitor.jankWatcher.start();
        } else if (x.startsWith(finishPrefix)) {
            monitor.jankWatcher.end();
        }
    }
}
