/*
 * Downloads one native library file in the background into a common data directory, through a
 * single lazily created instance. startDownload logs the target path, sets a busy flag and passes
 * a URL-and-path parameter with a new listener to AsyncManager, keeping the returned task.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.AsyncTask;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class IjkDownloader {

    private final String logTag = "IJKDownLoad";
    static IjkDownloader instance;
    /**
     * While true, startDownload returns at once, so a repeat call starts no second task.
     */
    boolean downloading = false;

    /**
     * Synchronized so threads racing on the first call still create only one instance.
     */
    public static synchronized IjkDownloader getInstance() {
        if (instance == null) {
            instance = new IjkDownloader();
        }
        return instance;
    }

    AsyncTask downloadTask;
    IjkDownloadCallback listener;

    private IjkDownloader() {
    }

    public void startDownload() {
        SinkLog.i(logTag, "startDownloadIJK " + downloading);
        if (downloading) {
            SinkLog.i(logTag, "startDownloadIJK isDownloading now, ignore");
            return;
        }
        // This local listener wraps this downloader and is what the task reports to; it shadows
        // the callback field set by setListener.
        IjkDownloadListener listener = new IjkDownloadListener(this);
        String dir = ContextPath.getPath("data_common");
        SinkLog.i(logTag, "startDownloadIJK filePath: "
                + ContextPath.jointPath(dir, "liblbffmpeg.so"));
        AsyncFileParameter parameters = new AsyncFileParameter("https://downloads.example/release/out/22104/liblbffmpeg.so",
                ContextPath.jointPath(dir, "liblbffmpeg.so"));
        downloading = true;
        downloadTask = AsyncManager.getInstance().exeFileTask(parameters, listener);
    }

    public void setListener(IjkDownloadCallback listener) {
        this.listener = listener;
    }
}
