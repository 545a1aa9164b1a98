package com.hpplay.common2.asyncmanager;

/**
 * Called on the main thread: progress while a file downloads, then the result.
 */
public abstract class AsyncFileRequestListener {

    public abstract void onDownloadFinish(AsyncFileParameter parameter);

    public void onDownloadUpdate(long cur, long count) {
    }
}
