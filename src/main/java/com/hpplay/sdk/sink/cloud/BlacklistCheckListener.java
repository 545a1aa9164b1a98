/*
 * Handles the async blacklist-check reply for AuthPreId: it clears the pending task, stores a
 * blacklist flag from the reply status, and stops the server with an error when the stored flag is
 * 2.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class BlacklistCheckListener implements AsyncHttpRequestListener {
    final AuthPreId authPreId;

    BlacklistCheckListener(final AuthPreId owner) {
        authPreId = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        SinkLog.i("AuthPreId", "blackListCheck resultType = " + asyncHttpParameter.out.resultType + ", result:" + asyncHttpParameter.out.result);
        // Cleared first so the check counts as finished on every outcome, cancellation included.
        authPreId.blacklistTask = null;
        if (asyncHttpParameter.out.resultType == 2) {
            SinkLog.w("AuthPreId", "blackListCheck cancel request");
        } else {
            if (asyncHttpParameter.out.resultType == 0) {
                AuthPreIdBean authPreIdBean = (JsonWrapper.fromJson(asyncHttpParameter.out.result, AuthPreIdBean.class));
                if (authPreIdBean != null) {
                    SinkLog.i("AuthPreId", "respondBean.status:" + authPreIdBean.status);
                    // HTTP_OK stores flag 1 and HTTP_FORBIDDEN stores 2; any other status, or an
                    // unparsable body, leaves the stored flag unchanged.
                    if (authPreIdBean.status == AuthPreId.HTTP_OK) {
                        authPreId.preference.setBlacklistFlag(1);
                    } else if (authPreIdBean.status == AuthPreId.HTTP_FORBIDDEN) {
                        authPreId.preference.setBlacklistFlag(2);
                    }
                }
            }
            // Read from preference even when this request failed, so a 2 saved by an earlier check
            // still stops the server; only cancellation skips this.
            if (authPreId.preference.getBlacklistFlag() == 2) {
                SinkLog.i("AuthPreId", "blackListCheck BlacklistFlag failed stop server");
                ServerTaskManager.getInstance().onError(0, 204, -2007);
                ServerTaskManager.getInstance().stopServer();
            }
        }
    }
}
