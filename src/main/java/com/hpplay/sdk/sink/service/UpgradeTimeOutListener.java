/*
 * On a timeout from source 1 or 3, runs Upgrade.upgrade with the ServerBusiness context; other
 * sources are ignored and the key is not read.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.upgrade.Upgrade;
import com.hpplay.sdk.sink.util.TimeOutListener;

class UpgradeTimeOutListener implements TimeOutListener {
    final ServerBusiness serverBusiness;

    UpgradeTimeOutListener(ServerBusiness serverBusiness) {
        this.serverBusiness = serverBusiness;
    }

    @Override
    public void onTimeOut(String key, int source) {
        switch (source) {
            case 1:
            case 3:
                Upgrade upgrade = new Upgrade(serverBusiness.context);
                upgrade.upgrade();
                break;
        }
    }
}
