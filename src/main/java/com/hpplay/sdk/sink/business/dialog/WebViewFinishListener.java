/*
 * Binds DialogWebViewFinishListener to a UsbAuthDialog; all of its behaviour comes from that
 * superclass.
 */
package com.hpplay.sdk.sink.business.dialog;

/**
 * Closes the USB-mirror dialog and its activity when the buy or sign-in page finishes.
 */
class WebViewFinishListener extends DialogWebViewFinishListener {

    WebViewFinishListener(UsbAuthDialog dialog) {
        super(dialog);
    }
}
