/*
 * Handles the HTTP result of a PlayerConfigRequest: a resultType of 0 means success, and the
 * response body is parsed into a PlayerConfigBean and handed to the request's resultListener if
 * one is set. Any other result is only logged, so the listener is never called on failure.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerConfigResultListener implements AsyncHttpRequestListener {
    final PlayerConfigRequest request;

    PlayerConfigResultListener(PlayerConfigRequest request) {
        this.request = request;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        SinkLog.i("PlayerConfigRequest", "request result: " + asyncHttpParameter.out);
        if (asyncHttpParameter.out.resultType == 0) {
            PlayerConfigBean playerConfig = JsonWrapper.fromJson(asyncHttpParameter.out.result, PlayerConfigBean.class);
            // The listener is read when the result arrives, so one set after the request started
            // still receives it.
            if (request.resultListener != null) {
                request.resultListener.onResult(playerConfig);
            }
        } else {
            SinkLog.i("PlayerConfigRequest", "request failed");
        }
    }
}
