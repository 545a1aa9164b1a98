/*
 * The PreemptInfo names the refused sender by name, addresses and ids.
 */
package com.hpplay.sdk.sink.api;

public interface IPreemptListener {
    /**
     * A sender was refused by the preemption rules.
     */
    void onRejectConnect(PreemptInfo info);
}
