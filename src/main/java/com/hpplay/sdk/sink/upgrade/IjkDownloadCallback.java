/*
 * Reacts to the end of the IJK zip download: only a result of type 8 leads to IjkUpgrade.parseZip;
 * a null parameter, a null output or any other result is logged and dropped.
 */
package com.hpplay.sdk.sink.upgrade;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Unpacks the IJK libraries once their zip has downloaded (resultType 8).
 */
final class IjkDownloadCallback extends AsyncFileRequestListener {
    private static final String TAG = "IjkUpgrade";
    private final IjkUpgrade upgrade;

    IjkDownloadCallback(IjkUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter p) {
        if (p == null || p.out == null || p.out.resultType != 8) {
            SinkLog.w(TAG, "download ijk zip failed");
            return;
        }
        upgrade.parseZip();
    }
}
