/*
 * Image load callback for an electronic popup; it forwards success or failure to its
 * ElectronicADControl.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import com.hpplay.sdk.sink.util.imageproxy.ImageLoadCallback;

/**
 * The popup counts as started once its image is shown; a failed image is reported as 208005.
 */
class ImageLoadListener implements ImageLoadCallback {
    final ElectronicADControl control;

    ImageLoadListener(ElectronicADControl control) {
        this.control = control;
    }

    @Override
    public void onSuccess() {
        control.notifyStart();
    }

    @Override
    public void onError() {
        control.notifyError("208005");
    }
}
