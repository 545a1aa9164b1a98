/*
 * Listener through which a TelecontrolDevice carrying a remote-control message is delivered.
 */
package com.hpplay.sdk.sink.feature.telecontrol;

public interface ITelecontrolCallBack {

    /**
     * param telecontrolDevice Le commandement
     */
    void onTelecontrolCallBack(TelecontrolDevice telecontrolDevice);

}
