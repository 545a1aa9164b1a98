/*
 * Handles the response that names the IM server, then connects the cast client to it with the
 * session token. A server from the response is saved to Preference and CloudUrls.imRoot. Without
 * one the cached server is used, and with neither a new lookup is posted a minute later. A 401 or
 * 410 status instead triggers re-authentication and connects nothing.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class IMRootListener implements AsyncHttpRequestListener {
    final IMTask imTask;
    final Session session;

    IMRootListener(IMTask iMTask, Session session) {
        this.imTask = iMTask;
        this.session = session;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // Cleared before any check, so the task reference is dropped even for cancelled or null
        // results.
        this.imTask.task = null;
        if (asyncHttpParameter == null || asyncHttpParameter.out.resultType == 2) {
            SinkLog.w(IMTask.TAG, "getIMRoot cancel request");
            return;
        }
        String server = "";
        if (asyncHttpParameter.out.resultType == 0) {
            IMDNSBean iMDNSBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, IMDNSBean.class);
            if (iMDNSBean != null) {
                if (iMDNSBean.status == 401 || iMDNSBean.status == 410) {
                    SinkLog.w(IMTask.TAG, "getIMRoot,token expired");
                    Session.getInstance().getAuthSdk().requestAuth();
                    return;
                } else if (iMDNSBean.status == 200 && iMDNSBean.data != null) {
                    String dataServer = iMDNSBean.data.server;
                    if (!TextUtils.isEmpty(dataServer)) {
                        server = (dataServer.startsWith("http") || dataServer.startsWith("https")) ? dataServer : "http:" + "//" + dataServer;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(server)) {
            Preference.getInstance().setImServer(server);
            CloudUrls.imRoot = server;
        } else {
            String cachedServer = Preference.getInstance().getImServer();
            if (TextUtils.isEmpty(cachedServer)) {
                SinkLog.e(IMTask.TAG, "getIMRoot failed");
                // The lookup is retried only while imTask.handler exists; otherwise this failure
                // ends it.
                if (this.imTask.handler != null) {
                    this.imTask.handler.postDelayed(this.imTask.refreshTask, 60000);
                }
                return;
            }
            CloudUrls.imRoot = cachedServer;
        }
        // URLs built from imRoot are refreshed before connecting, on both the fresh and the cached
        // path.
        CloudUrls.refreshUrls();
        SinkLog.i(IMTask.TAG, "getIMRoot connect");
        PublicCastClient.getInstanceFromApplication().connect(CloudUrls.imRoot, this.session.token);
    }
}
