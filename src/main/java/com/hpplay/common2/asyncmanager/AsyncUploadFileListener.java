package com.hpplay.common2.asyncmanager;

public interface AsyncUploadFileListener {
    /**
     * Called on the main thread once the upload is finished; the result is in parameter.out.
     */
    void onRequestResult(AsyncUploadFileParameter parameter);
}
