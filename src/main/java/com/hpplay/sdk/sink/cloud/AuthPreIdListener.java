/*
 * HTTP callback for the pre-id bind request. It clears the owner's bindTask, parses a reply with
 * resultType 0 into an AuthPreIdBean, and sets the bind status to 1 in preferences only when the
 * bean's status equals AuthPreId.HTTP_OK.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Bind reply of the pre-id licence server: only status 200 records the binding as done.
 */
class AuthPreIdListener implements AsyncHttpRequestListener {
    final AuthPreId authPreId;

    AuthPreIdListener(AuthPreId owner) {
        authPreId = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        SinkLog.i("AuthPreId", "bind resultType = " + asyncHttpParameter.out.resultType + ", result:" + asyncHttpParameter.out.result);
        // bindTask is cleared before the result is checked, so it is null after every reply,
        // whether it succeeded or failed.
        authPreId.bindTask = null;
        // Any resultType other than 0 leaves the stored bind status untouched.
        if (asyncHttpParameter.out.resultType == 0) {
            AuthPreIdBean authPreIdBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, AuthPreIdBean.class);
            // A null bean from unparseable JSON is ignored, the same as a non-matching status.
            if (authPreIdBean != null && authPreIdBean.status == AuthPreId.HTTP_OK) {
                authPreId.preference.setBindStatus(1);
            }
        }
    }
}
