/*
 * Worker-thread step of saveDeviceCompanyAccount. It writes the account value to the disk cache
 * under company_account through saveSourceDeviceToFile, so it falls back to the cache directory in
 * the same way. It does not refresh the device list.
 */
package com.hpplay.sdk.sink.business.enterprise;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SaveAccountTask implements Runnable {
    final EnterpriseAuthManager manager;
    final String companyAccount;

    SaveAccountTask(EnterpriseAuthManager manager, String companyAccount) {
        this.manager = manager;
        this.companyAccount = companyAccount;
    }

    @Override
    public void run() {
        if (manager.saveDir == null) {
            SinkLog.i(EnterpriseAuthManager.TAG, "saveDeviceCompanyAccount,file is null");
        } else {
            manager.saveSourceDeviceToFile("company_account", companyAccount);
        }
    }
}
