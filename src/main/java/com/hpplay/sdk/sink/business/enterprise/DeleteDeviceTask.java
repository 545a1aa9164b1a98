/*
 * Worker-thread step of deleteSourceDevice. It removes one source device, keyed by its uid, from
 * the disk cache and asks for a list refresh. It only logs when there is no save directory or the
 * uid is empty.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.store.DiskCache;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DeleteDeviceTask implements Runnable {
    final EnterpriseAuthManager manager;
    final String sourceUid;

    DeleteDeviceTask(EnterpriseAuthManager manager, String sourceUid) {
        this.manager = manager;
        this.sourceUid = sourceUid;
    }

    @Override
    public void run() {
        if (manager.saveDir == null) {
            SinkLog.i(EnterpriseAuthManager.TAG, "deleteSourceDevice,file is null");
        } else if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.i(EnterpriseAuthManager.TAG, "deleteSourceDevice,sourceUid is invalid");
        } else {
            boolean delete = DiskCache.getInstance(manager.saveDir).remove(sourceUid);
            // The refresh runs whether or not anything was removed, so the in-memory list always
            // ends up matching the disk.
            manager.refreshSourceDevices(); // delete source device and refresh list
            // A report is sent only when remove returned true, with a code that depends on
            // SinkConfig.isEnterpriseAuth.
            if (delete) {
                SinkDataReport.getInstance().reportEnterpriseAuth(SinkConfig.isEnterpriseAuth ? 11 : 15);
            }
        }
    }
}
