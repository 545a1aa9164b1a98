/*
 * Single-method callback that the server tasks use to get a command executed or answered.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;

/**
 * Executes a telecontrol command; a reply for the phone goes into bean.out.
 */
public interface TelecontrolListener {
    void onExecuteAction(TelecontrolBean bean);
}
