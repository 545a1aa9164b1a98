/*
 * Both outcomes carry the code type, and errors add both a local code and a server code.
 */
package com.hpplay.sdk.sink.pincode;

/**
 * Result of a pin code creator; type 1 is a cloud code, 2 a local one.
 */
public interface PinCodeCallback {
    void onSuccess(String pin, int type);

    void onError(int errorCode, int serverCode, int type);
}
