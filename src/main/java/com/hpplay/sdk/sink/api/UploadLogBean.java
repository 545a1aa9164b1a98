/*
 * Bundles the error to report, a contact telephone and the callback that receives the upload
 * result.
 */
package com.hpplay.sdk.sink.api;

/**
 * A request to upload the SDK's log for an error.
 */
public class UploadLogBean {
    public int errorCode;
    public String errorId;
    public String euqid;
    public String telephone;
    /**
     * true when asked for by the server, false when by the sender
     */
    public boolean isDrive;
    public IUploadLogCallback uploadLogCallback;
}
