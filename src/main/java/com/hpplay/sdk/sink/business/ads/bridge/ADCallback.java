/*
 * Declares the load, start and end events a process reports, each naming the processor and the
 * controller type.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

/**
 * Life of the ads of one process; adType is the controller type (1000 main, 1001 sub, -1 none).
 */
public interface ADCallback {
    void onADLoad(ProcessDataReport processor, int adType);

    void onADStart(ProcessDataReport processor, int adType);

    void onADEnd(ProcessDataReport processor, int adType);
}
