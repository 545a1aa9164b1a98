/*
 * Counts live threads through Thread.getAllStackTraces, which also captures each thread's stack.
 */
package com.hpplay.sdk.sink.business.monitor;

/**
 * Number of live threads in this process.
 */
public class ThreadCounter {

    public static int getCount() {
        return Thread.getAllStackTraces().size();
    }
}
