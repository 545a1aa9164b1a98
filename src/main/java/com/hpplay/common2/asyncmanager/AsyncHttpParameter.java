package com.hpplay.common2.asyncmanager;

/**
 * One HTTP request and its outcome, see com.hpplay.common.asyncmanager.AsyncHttpParameter.
 */
public class AsyncHttpParameter extends com.hpplay.common.asyncmanager.AsyncHttpParameter {

    public AsyncHttpParameter(String url, String params) {
        super(url, params);
    }
}
