/*
 * Creates a UsbMirrorProxy and forwards the USB server and recording calls to it, adding
 * DeviceUtils' restricted flag when starting; startServer returns -1 if there is no proxy.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;

import com.hpplay.sdk.sink.util.DeviceUtils;

public class UsbEntrance {

    public static final int DIRECTION_TOP = 0x00;
    public static final int DIRECTION_BOTTOM = 0x03;
    public static final int DIRECTION_LEFT = 0x04;
    public static final int DIRECTION_RIGHT = 0x07;

    public UsbEntrance() {
        mUsbMirrorProxy = new UsbMirrorProxy();
    }

    public int startServer(Context cointext, String entryData) {
        if (mUsbMirrorProxy != null) {
            return mUsbMirrorProxy.startServer(cointext, entryData, DeviceUtils.isRestricted());
        }
        return -1;
    }

    public boolean isSurfaceView() {
        return mUsbMirrorProxy.isSurfaceView();
    }

    public void stopRecord(String audioKey, int dark) {
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopRecord(audioKey, dark);
        }
    }

    public void stopServer(Context cointext) {
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopServer(cointext);
        }
    }

    /**
     * Its null initializer runs before the constructor body, so the constructor's assignment
     * stands.
     */
    private UsbMirrorProxy mUsbMirrorProxy = null;
}
