/*
 * Timeout step of an interaction ad request; it reads and clears the request's pending parameters
 * and bumps its id.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * A request without an answer after the timeout counts as without ads; its late answer is
 * dropped.
 */
class TimeoutRunnable implements Runnable {
    final ElectronicADRequest request;

    TimeoutRunnable(ElectronicADRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        OutParameters parameters = request.pendingParams;
        // Null pending parameters mean no request is outstanding, e.g. on a second run of this
        // task, so nothing is reported twice.
        if (parameters == null) {
            return;
        }
        SinkLog.w("AD_ElectronicADRequest", "request timeout");
        // These are cleared and bumped before the callbacks run, so anything the callbacks trigger
        // sees the request as finished.
        request.pendingParams = null;
        request.requestId++;
        request.notifyResult(parameters, false, "208015");
        request.callbackInvalidAd(parameters);
    }
}
