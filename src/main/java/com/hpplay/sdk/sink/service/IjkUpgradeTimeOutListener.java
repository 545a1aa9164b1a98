/*
 * Starts an upgrade check when a timeout fires for source 1 or 3, building an IjkUpgrade from the
 * ServerBusiness context and calling checkAndUpgrade; any other source is ignored and the key is
 * not read.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.util.TimeOutListener;

class IjkUpgradeTimeOutListener implements TimeOutListener {
    final ServerBusiness serverBusiness;

    IjkUpgradeTimeOutListener(ServerBusiness serverBusiness) {
        this.serverBusiness = serverBusiness;
    }

    @Override
    public void onTimeOut(String key, int source) {
        switch (source) {
            case 1:
            case 3:
                IjkUpgrade ijkUpgrade = new IjkUpgrade(serverBusiness.context);
                ijkUpgrade.checkAndUpgrade();
                break;
        }
    }
}
