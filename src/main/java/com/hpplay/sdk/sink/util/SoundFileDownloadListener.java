/*
 * Listens for the end of the sound-file download. It logs success only when the output's
 * resultType is 8, and it always clears the shared BPIFileUtil.isDownLoadingSoundFile flag, even
 * for a null parameter.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class SoundFileDownloadListener extends AsyncFileRequestListener {
    @Override
    public void onDownloadFinish(AsyncFileParameter p) {
        if (null != p && null != p.out && p.out.resultType == 8) {
            SinkLog.i("BPIFileUtil", "startDownloadHarassSoundFile,download sound file success");
        }
        BPIFileUtil.isDownLoadingSoundFile = false;
    }
}
