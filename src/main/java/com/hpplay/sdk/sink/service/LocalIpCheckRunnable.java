/*
 * Waits for the device to get a local IP: each run asks Session for the address, and once it is
 * non-empty triggers the task manager's tasks; otherwise it posts waitIpRunnable again one second
 * later.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LocalIpCheckRunnable implements Runnable {

    final ServerTaskManager taskManager;

    LocalIpCheckRunnable(ServerTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void run() {
        String ip = Session.getInstance().getIpAddress(taskManager.context);
        SinkLog.i("ServerTaskManager", "get local ip:" + ip);
        if (!TextUtils.isEmpty(ip)) {
            // Any wait retry still queued is dropped before trigTask runs.
            taskManager.handler.removeCallbacks(taskManager.waitIpRunnable);
            taskManager.trigTask();
        } else {
            taskManager.handler.postDelayed(taskManager.waitIpRunnable, 1000);
        }
    }
}
