/*
 * Progress and completion listener for IjkDownloader's file task. Progress updates keep the
 * downloader's downloading flag set, and completion clears it, so a later startDownload is
 * accepted again.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class IjkDownloadListener extends AsyncFileRequestListener {
    final IjkDownloader ijkDownloader;

    IjkDownloadListener(IjkDownloader ijkDownloader) {
        this.ijkDownloader = ijkDownloader;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter asyncFileParameter) {
        int result = asyncFileParameter.out.resultType;
        SinkLog.i("IJKDownLoad", "startDownloadIJK  result: " + result);
        // The flag is cleared before the callback runs, so a callback that starts another download
        // is not ignored.
        ijkDownloader.downloading = false;
        // Codes 6, 7 and 8 clear the stored task and pass the code to the registered callback,
        // then fall through to default. Every result clears the static singleton, so the next
        // getInstance builds a new downloader that has no callback.
        switch (result) {
            case 6:
            case 7:
            case 8:
                ijkDownloader.downloadTask = null;
                if (ijkDownloader.listener != null) {
                    ijkDownloader.listener.onDownloadFinish(result);
                }
            default:
                IjkDownloader.instance = null;
        }
    }

    @Override
    public void onDownloadUpdate(long cur, long count) {
        SinkLog.i("IJKDownLoad", "onDownloadUpdate percent: " + cur + "/" + count);
        super.onDownloadUpdate(cur, count);
        ijkDownloader.downloading = true;
    }
}
