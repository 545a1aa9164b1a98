/*
 * Receives the download result for one photo request and turns it into a success or failure tip on
 * the layout it was created with.
 */
package com.hpplay.sdk.sink.store;

import android.widget.FrameLayout;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PhotoDownloadListener extends AsyncFileRequestListener {
    private static final String TAG = "TIP_PhotoFileSave";
    final PhotoFileSaver saver;
    final String url;
    final FrameLayout layout;

    PhotoDownloadListener(PhotoFileSaver saver, String url, FrameLayout layout) {
        this.saver = saver;
        this.url = url;
        this.layout = layout;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter parameter) {
        // Results whose request names a different URL are ignored; a missing parameter or missing
        // request is not filtered out here.
        if (parameter == null || parameter.in == null || url.equalsIgnoreCase(parameter.in.fileUrl)) {
            PhotoFileSaver saver = this.saver;
            // finished is shared with PhotoDownloadTimeout: whichever runs first sets it and
            // reports the outcome, so the later one only logs.
            if (!saver.finished) {
                saver.finished = true;
                if (parameter != null && parameter.out != null) {
                    SinkLog.i(TAG, "onDownloadFinish, resultType: " + parameter.out.resultType);
                    int resultType = parameter.out.resultType;
                    // Only result type 8 counts as success; any other type, or a missing result,
                    // shows the failure tip.
                    if (resultType == 8) {
                        saver.showDownloadStatus(PhotoFileSaver.STATE_SUCCESS, layout);
                    } else {
                        saver.showDownloadStatus(PhotoFileSaver.STATE_FAILED, layout);
                    }
                } else {
                    saver.showDownloadStatus(PhotoFileSaver.STATE_FAILED, layout);
                }
            } else {
                SinkLog.w(TAG, "onDownloadFinish,time out");
            }
        } else {
            SinkLog.w(TAG, "onDownloadFinish,photo url is not the same");
        }
    }
}
