/*
 * Writes the raw watermark response body to Preference; LogoRequestListener queues it on
 * AsyncManager only after the body has parsed into a bean with data.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.sdk.sink.store.Preference;

class LogoSaveRunnable implements Runnable {
    final LogoRequestListener logoListener;

    final AsyncHttpParameter parameter;

    LogoSaveRunnable(LogoRequestListener logoRequestListener, AsyncHttpParameter asyncHttpParameter) {
        this.logoListener = logoRequestListener;
        this.parameter = asyncHttpParameter;
    }

    @Override
    public void run() {
        Preference.getInstance().saveWaterMark(this.parameter.out.result);
    }
}
