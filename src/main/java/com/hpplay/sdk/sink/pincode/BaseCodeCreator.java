/*
 * Defines the contract for pin code generators: subclasses produce a code for a port and report it
 * through the listener set beforehand.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;

public abstract class BaseCodeCreator {
    protected PinCodeCallback listener;

    public void setListener(PinCodeCallback listener) {
        this.listener = listener;
    }

    public abstract void createPinCode(Context context, int port);
    public abstract void release();
}
