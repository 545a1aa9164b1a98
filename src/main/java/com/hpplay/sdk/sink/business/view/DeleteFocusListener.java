/*
 * Adds no behaviour; every focus change goes to CancelFocusListener.onFocusChange.
 */
package com.hpplay.sdk.sink.business.view;

/**
 * Same highlight as the cancel control.
 */
class DeleteFocusListener extends CancelFocusListener {

    DeleteFocusListener(PreemptDeviceManagerView deviceView) {
        super(deviceView);
    }
}
