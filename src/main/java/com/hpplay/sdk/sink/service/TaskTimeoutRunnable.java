/*
 * Fires when a task overruns its time: cancels the timeout check, clears taskRunning so no task
 * counts as in progress, then calls trigTask again.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TaskTimeoutRunnable implements Runnable {
    final ServerTaskManager taskManager;

    TaskTimeoutRunnable(ServerTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void run() {
        SinkLog.i("ServerTaskManager", "task run out of time");
        taskManager.cancelTimeOutCheck();
        taskManager.taskRunning = false;
        taskManager.trigTask();
    }
}
