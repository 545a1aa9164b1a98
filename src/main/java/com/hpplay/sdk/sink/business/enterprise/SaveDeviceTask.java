package com.hpplay.sdk.sink.business.enterprise;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Saves the device only when it is under the quota; otherwise it marks the device over its limit and
 * posts the limit tip.
 */
class SaveDeviceTask implements Runnable {
    final EnterpriseAuthManager manager;
    final String sourceUid;
    final String deviceInfo;

    SaveDeviceTask(EnterpriseAuthManager manager, String sourceUid, String deviceInfo) {
        this.manager = manager;
        this.sourceUid = sourceUid;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        if (manager.saveDir == null) {
            SinkLog.i(EnterpriseAuthManager.TAG, "saveSourceDevice,file is null");
            return;
        }
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.i(EnterpriseAuthManager.TAG, "saveSourceDevice,sourceUid is invalid");
            return;
        }
        boolean canSave = manager.checkSaveSourceDevice(sourceUid, manager.saveDir);
        if (!canSave) { // reach to limit
            // underDeviceLimit is volatile because it is written here on a worker thread and read
            // from other threads.
            manager.underDeviceLimit = false;
            manager.handler.sendEmptyMessage(EnterpriseAuthManager.MSG_DEVICE_LIMIT_TIP);
        } else {
            manager.underDeviceLimit = true;
            manager.saveSourceDeviceToFile(sourceUid, deviceInfo);
        }
        // Refreshes in both cases, so the list in memory matches the disk.
        manager.refreshSourceDevices();
    }
}
