/*
 * Running it only calls trigTask on the ServerTaskManager it was built with; it keeps no other
 * state.
 */
package com.hpplay.sdk.sink.service;

/**
 * Retries the pending start task; exeTask posts it again while there is still no IP address.
 */
class WaitIpRunnable implements Runnable {
    final ServerTaskManager taskManager;

    WaitIpRunnable(ServerTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void run() {
        taskManager.trigTask();
    }
}
