package com.hpplay.common.asyncmanager;

public interface AsyncHttpRequestListener {
    /**
     * Called on the main thread once the request is finished; the result is in parameter.out.
     */
    void onRequestResult(AsyncHttpParameter parameter);
}
