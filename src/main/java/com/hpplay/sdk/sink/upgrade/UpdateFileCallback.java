/*
 * Holds what was known when the download started (module bean, target path, zip path, url) and,
 * once the file arrives, passes it all with the result to Upgrade.parseDownload.
 */
package com.hpplay.sdk.sink.upgrade;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Checks and installs a downloaded BU package; it is used on the next start.
 */
final class UpdateFileCallback extends AsyncFileRequestListener {
    private static final String TAG = "Upgrade";
    private final Upgrade upgrade;
    private final ModuleBean moduleBean;
    private final String path;
    private final String zipPath;
    private final String url;

    UpdateFileCallback(Upgrade upgrade, ModuleBean moduleBean, String path, String zipPath, String url) {
        this.upgrade = upgrade;
        this.moduleBean = moduleBean;
        this.path = path;
        this.zipPath = zipPath;
        this.url = url;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter p) {
        boolean ok = upgrade.parseDownload(p, moduleBean, path, zipPath, url);
        // moduleBean.data must be non-null here; UpdateInfoCallback only starts a download for a
        // bean whose data is set.
        SinkLog.i(TAG, "upgrade " + (ok ? "ready for next start " : "failed ") + moduleBean.data.bversion);
    }
}
