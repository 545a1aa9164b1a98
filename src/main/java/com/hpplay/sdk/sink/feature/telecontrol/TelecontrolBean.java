/*
 * Serializable holder for one message: a code in msgType, string arrays in and out, and raw bytes
 * in picData. Any field a constructor does not set stays 0 or null.
 */
package com.hpplay.sdk.sink.feature.telecontrol;

import java.io.Serializable;

public class TelecontrolBean implements Serializable {
    public int msgType;
    public int sendType;
    public String[] in;
    public String[] out;
    public byte[] picData;

    public TelecontrolBean() {

    }

    public TelecontrolBean(int msgType) {
        this.msgType = msgType;
    }

    public TelecontrolBean(int msgType, String[] in) {
        this.msgType = msgType;
        this.in = in;
    }
}
