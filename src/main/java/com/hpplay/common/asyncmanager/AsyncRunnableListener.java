package com.hpplay.common.asyncmanager;

public interface AsyncRunnableListener {
    /**
     * Called on the main thread. status: 0 done, 1 failed, 2 cancelled.
     */
    void onRunResult(int status);
}
