/*
 * Reads every value in the disk cache, removes the company account value so only device entries
 * remain, and passes the list to updateCachedPreemptBeans, which filters it and posts it to the
 * main thread. It does nothing when saveDir is null, so the in-memory list keeps its previous
 * contents.
 */
package com.hpplay.sdk.sink.business.enterprise;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.DiskCache;

import java.util.List;

class RefreshDevicesTask implements Runnable {
    final EnterpriseAuthManager manager;

    RefreshDevicesTask(EnterpriseAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.saveDir != null) {
            List<String> list = DiskCache.getInstance(manager.saveDir).getValues();
            String account = DiskCache.getInstance(manager.saveDir).get("company_account");
            if (!TextUtils.isEmpty(account) && list != null && list.size() > 0) {
                // Removal is by value and takes only the first match; the account text stored
                // under company_account is the value getValues returns for it.
                list.remove(account);
            }
            manager.updateCachedPreemptBeans(list);
        }
    }
}
