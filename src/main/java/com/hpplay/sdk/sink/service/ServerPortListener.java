/*
 * Reacts to the telecontrol processor moving to a new port: the port is saved in Preference and
 * passed to the task manager's bridge, so the stored value and the bridge both use it.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.telecontrol.TelecontrolProcessor;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ServerPortListener extends TelecontrolProcessor {
    final ServerTaskManager taskManager;

    ServerPortListener(ServerTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void onChangeServerPort(int port) {

        SinkLog.i("ServerTaskManager", "startDaemonBusiness PlayControl restart at new port : " + port);

        Preference.getInstance().setTeleControlPort(port);
        taskManager.bridge.changeTeleControlPort(port);
    }
}
