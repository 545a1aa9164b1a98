/*
 * Receiver for pass-through messages, with a separate path for error reports.
 */
package com.hpplay.sdk.sink.pass;

public interface IPassCallback {

    void onReceivePassMessage(PassBean passBean);

    void onError(PassErrorBean passErrorBean);
}
