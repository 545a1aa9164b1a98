/*
 * Receiver of electronic ad messages delivered over the IM link, one bean per message.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import com.hpplay.sdk.sink.bean.cloud.NetElectronicBean;

/**
 * Takes the electronic ad messages that arrive over the IM link.
 */
public interface ElectronicProcessor {
    void handleIMMessage(NetElectronicBean bean);
}
