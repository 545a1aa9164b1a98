/*
 * Completion listener shared by a whole batch of playlist downloads; one instance must serve the
 * batch, since its count decides when every file is done.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Counts finished downloads; after the last one the files are checked and the result reported.
 */
class DownloadRequestListener extends AsyncFileRequestListener {
    final M3U8Downloader downloader;
    private int finished;

    DownloadRequestListener(M3U8Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter parameter) {
        SinkLog.i("AD_M3U8Downloader", "onDownloadFinish " + parameter.in.fileUrl + " result: " + parameter.out.resultType);
        // Failed downloads count as finished too, so the check still runs after the last one.
        finished++;
        // With three files, the first two calls return here and the third runs the check; a null
        // file list never reports.
        if (downloader.adFiles == null || finished < downloader.adFiles.size()) {
            return;
        }
        boolean valid = downloader.checkAdFiles(downloader.adFiles);
        if (downloader.listener != null) {
            downloader.listener.onDownloadFinish(valid);
        }
    }
}
