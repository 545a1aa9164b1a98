/*
 * Handler callback for AuthSDK: message what 2 calls requestQRInfo and other messages are ignored;
 * returning false lets the Handler's own handleMessage run too.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Message;

class AuthHandlerCallback implements Handler.Callback {
    final AuthSDK authSdk;

    AuthHandlerCallback(final AuthSDK owner) {
        authSdk = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 2:
                authSdk.requestQRInfo();
                break;
            default:
                break;
        }
        return false;
    }
}
