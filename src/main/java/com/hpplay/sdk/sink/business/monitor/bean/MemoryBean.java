/*
 * A snapshot taken at construction and again on each refresh; nothing updates it in between.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Heap of this app and memory of the device, in bytes.
 */
public class MemoryBean {
    public long appTotalMemory;
    public long appFreeMemory;
    public long appMaxMemory;
    public long deviceTotalMemory;
    public long deviceAvailableMemory;

    public MemoryBean(Context context) {
        refresh(context);
    }

    public void refresh(Context context) {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory is the heap reserved so far and freeMemory is the unused part of it, so use
        // is their difference; maxMemory caps how far the heap may grow.
        appTotalMemory = runtime.totalMemory();
        appFreeMemory = runtime.freeMemory();
        appMaxMemory = runtime.maxMemory();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        deviceTotalMemory = info.totalMem;
        deviceAvailableMemory = info.availMem;
    }
}
