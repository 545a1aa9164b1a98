/*
 * Turns the outcome of an async log upload into a call on an optional IUploadLogCallback. A
 * resultType of 0 counts as success, and the response text is parsed from JSON into an
 * UploadLogResult that is passed on. Any other outcome, including a null parameter or output,
 * passes null instead, so null is the failure signal.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.common2.asyncmanager.AsyncUploadFileListener;
import com.hpplay.common2.asyncmanager.AsyncUploadFileParameter;
import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class UploadLogFileListener implements AsyncUploadFileListener {
    final IUploadLogCallback callback;

    UploadLogFileListener(IUploadLogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestResult(AsyncUploadFileParameter p) {
        if (null != p && null != p.out && p.out.resultType == 0) {
            String result = p.out.getResult();
            SinkLog.i("BPIFileUtil", "uploadLogFile,onRequestResult result: " + result);
            UploadLogResult uploadLogResult = JsonWrapper.fromJson(result, UploadLogResult.class);
            // A null callback only skips the report; the response is still logged.
            if (callback != null)
                callback.uploadLogStatus(uploadLogResult);
        } else {
            if (callback != null)
                callback.uploadLogStatus(null);
            SinkLog.i("BPIFileUtil", "uploadLogFile, upload  fail");
        }
    }
}
