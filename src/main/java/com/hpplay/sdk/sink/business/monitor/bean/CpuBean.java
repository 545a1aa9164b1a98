/*
 * Data holder for the monitor's CPU details.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;

/**
 * CPU model and number of cores shown by the monitor.
 */
public class CpuBean {
    public String cpuModel;
    public int coreCount;

    public void refresh(Context context) {
        // The number of processors available to the VM at this moment.
        coreCount = Runtime.getRuntime().availableProcessors();
    }
}
