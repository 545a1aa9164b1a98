/*
 * Runnable that lists the devices in the ARP table through DeviceUtils.getArpDevices. It turns
 * them into report parameters with SinkDataReport.buildDeviceInfo, adds the boot flag and dt, and
 * sends the result to AD_URL.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.util.DeviceUtils;

import java.util.List;
import java.util.Map;

/**
 * Reports the devices found in the ARP table (st 202). boot marks a report triggered by a shown
 * main ad, whose id comes as dateTime.
 */
class DeviceInfoReportTask implements Runnable {
    final SinkDataReport report;
    final boolean boot;
    final int dateTime;

    DeviceInfoReportTask(SinkDataReport report, boolean boot, int dateTime) {
        this.report = report;
        this.boot = boot;
        this.dateTime = dateTime;
    }

    @Override
    public void run() {
        // The ARP lookup and the send both run on whichever thread executes this task.
        List<PraDeviceInfo> devices = DeviceUtils.getArpDevices();
        Map<String, String> params = report.buildDeviceInfo(devices);
        // boot is sent as "1" or "0" and dt as dateTime in decimal; both overwrite any same-named
        // keys from buildDeviceInfo.
        params.put("boot", boot ? "1" : "0");
        params.put("dt", "" + dateTime);
        // buildDeviceInfo already carries tid, u, sc, hid, sur and v.
        report.sendHttpReport(CloudUrls.AD_URL, params, false);
    }
}
