/*
 * Runs on the monitor view's Handler and writes straight into its text views, reading the view's
 * fields directly, so that Handler has to run on the main thread.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 refreshes the CPU, memory, thread and network text every second; message 2 clears
 * the stutter text a second after the last stutter.
 */
class MonitorHandlerCallback implements Handler.Callback {
    final MonitorView view;

    MonitorHandlerCallback(MonitorView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                StringBuilder sb = new StringBuilder();
                if (view.label != null) {
                    sb.append(view.label).append("\n");
                }
                // Blank lines separate the memory, thread and network blocks; the optional label
                // heads the text.
                sb.append(view.getCpuInfo()).append("\n").append(view.getMemoryInfo()).append("\n\n")
                        .append(view.getThreadInfo()).append("\n\n").append(view.getNetworkInfo());
                view.cpuText.setText(sb.toString());
                view.startRefresh();
                break;
            case 2:
                view.stutterText.setText("");
                break;
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage never
        // runs, even for unknown codes.
        return true;
    }
}
