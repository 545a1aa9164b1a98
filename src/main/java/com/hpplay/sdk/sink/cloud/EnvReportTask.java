/*
 * Runnable that sends the system properties to EVENT_URL with st 202 and sn 1 through
 * SinkDataReport.sendHttpReport, then stores the current time as the env report time.
 */
package com.hpplay.sdk.sink.cloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device's system properties (st 202, sn 1) and records when, so the report is only due
 * again after 180 days.
 */
class EnvReportTask implements Runnable {
    final SinkDataReport report;

    EnvReportTask(SinkDataReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<>();
        params.put("st", "202");
        params.put("sn", "1");
        params.put("sp", report.readSystemProperties());
        report.sendHttpReport(CloudUrls.EVENT_URL, params, true);
        // The time is saved right after sendHttpReport returns; nothing here checks the outcome of
        // the send.
        report.preference.setEnvReportTime(System.currentTimeMillis());
    }
}
