/*
 * When run, sets removing back to false on the shared view; MoveItemRunnable clears the same flag
 * at the end of a move.
 */
package com.hpplay.sdk.sink.business.view;

/**
 * Ends the removal state once the row has shrunk away.
 */
class ResetRemovingRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;

    ResetRemovingRunnable(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void run() {
        deviceView.removing = false;
    }
}
