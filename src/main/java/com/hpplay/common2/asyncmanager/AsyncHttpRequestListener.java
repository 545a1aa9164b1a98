package com.hpplay.common2.asyncmanager;

/**
 * Result of a request made with this package's AsyncHttpParameter.
 */
public interface AsyncHttpRequestListener extends com.hpplay.common.asyncmanager.AsyncHttpRequestListener {

    void onRequestResult(AsyncHttpParameter parameter);

    @Override
    default void onRequestResult(com.hpplay.common.asyncmanager.AsyncHttpParameter parameter) {
        onRequestResult((AsyncHttpParameter) parameter);
    }
}
