/*
 * Worker-thread step of deleteCompanyAccount. It removes the company_account entry from the disk
 * cache in saveDir, then asks for a list refresh so sourceDevices is rebuilt. When no save
 * directory was found, it only logs.
 */
package com.hpplay.sdk.sink.business.enterprise;

import com.hpplay.sdk.sink.store.DiskCache;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ClearAccountTask implements Runnable {
    final EnterpriseAuthManager manager;

    ClearAccountTask(EnterpriseAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.saveDir == null) {
            SinkLog.i(EnterpriseAuthManager.TAG, "getSourceDevicesName,file is null");
        } else {
            DiskCache.getInstance(manager.saveDir).remove("company_account");
            manager.refreshSourceDevices();
        }
    }
}
