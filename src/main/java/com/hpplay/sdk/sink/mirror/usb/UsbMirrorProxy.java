/*
 * A USB mirror backend whose methods do nothing: startServer always returns -1 and isSurfaceView
 * always returns true.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;

public class UsbMirrorProxy {

    private static final String TAG = "UsbMirrorProxy";

    public int startServer(Context context, String data, boolean restricted) {
        return -1;
    }

    public boolean isSurfaceView() {
        return true;
    }

    public void stopServer(Context context) {
    }

    public void stopRecord(String info, int dark) {
    }
}
