/*
 * Reports the end of a log upload to whoever asked for it.
 */
package com.hpplay.sdk.sink.api;

public interface IUploadLogCallback {
    /**
     * @param result the server's answer, null when the upload failed
     */
    void uploadLogStatus(UploadLogResult result);
}
