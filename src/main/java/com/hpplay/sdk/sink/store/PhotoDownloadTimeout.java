/*
 * Runs when the delayed check posted by PhotoFileSaver fires; if the download has not finished
 * yet, it claims completion, releases the download job and shows the failure tip.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common2.asyncmanager.AsyncManager;

class PhotoDownloadTimeout implements Runnable {
    final PhotoFileSaver owner;

    PhotoDownloadTimeout(PhotoFileSaver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PhotoFileSaver saver = owner;
        if (!saver.finished) {
            saver.finished = true;
            AsyncManager.getInstance().releaseTask(saver.downloadJob);
            if (saver.layout != null) {
                saver.showDownloadStatus(PhotoFileSaver.STATE_FAILED, saver.layout);
            }
        }
    }
}
