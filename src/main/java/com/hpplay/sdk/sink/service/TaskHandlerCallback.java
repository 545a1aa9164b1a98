/*
 * Restarts the server when the task manager's handler gets message 1, marked as error or
 * interruption; other codes are ignored. Returning false lets the Handler's own handleMessage run
 * as well.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TaskHandlerCallback implements Handler.Callback {
    final ServerTaskManager taskManager;

    TaskHandlerCallback(ServerTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // error or interrupted
                SinkLog.i("ServerTaskManager", "restart by error");
                taskManager.startServer();
                break;
        }
        return false;
    }
}
