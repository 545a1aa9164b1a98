/*
 * Timeout step of a patch ad request, run when an attempt has gone unanswered; it reads and
 * changes the request's retry counters, request id and pending parameters directly.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * An attempt that got no answer in time is retried while attempts remain. After the last one,
 * any late answer is dropped, the cast goes on without ads and the timeout (208015) is reported.
 */
class RetryTimeoutTask implements Runnable {
    final VideoPatchADRequest request;

    RetryTimeoutTask(VideoPatchADRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        SinkLog.w("AD_VideoPatchADRequest", "request timeout, retry " + request.currentRetry + "/" + request.retryCount);
        // When currentRetry is below retryCount, e.g. 1 of 2, another attempt is sent and this run
        // ends; at 2 of 2 the request gives up.
        if (request.currentRetry < request.retryCount) {
            request.toRequestVideoAD();
            return;
        }
        // Changing requestId and clearing pendingParameters is how a late answer is told apart
        // from a current one.
        request.requestId++;
        request.pendingParameters = null;
        request.callbackInvalidAD(request.parameters);
        request.reportResult(request.parameters, false, "208015");
    }
}
