/*
 * Default log-upload callback that only logs the result's msg, or an empty string when the result
 * is null, and takes no other action.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class LogUploadCallback implements IUploadLogCallback {
    @Override
    public void uploadLogStatus(UploadLogResult uploadLogResult) {
        SinkLog.i("BPIFileUtil", "uploadLogStatus,uploadLogResult: " + (uploadLogResult == null ? "" : uploadLogResult.msg));
    }
}
