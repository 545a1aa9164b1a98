/*
 * Background task for the card-style ad: it renders the control's current adBean.qrContent into a
 * QR code bitmap with the screen-scaled values of 166 and 12, and returns it to
 * ElectronicADControl's async QR image step.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.concurrent.Callable;

class ADImageCallable implements Callable {
    final ElectronicADControl control;

    ADImageCallable(ElectronicADControl control) {
        this.control = control;
    }

    @Override
    public Object call() {
        return DrawableUtils.createQRCodeBitmap(control.adBean.qrContent,
                SinkUtils.scaleToScreenInt(166),
                SinkUtils.scaleToScreenInt(12)
        );
    }

}
