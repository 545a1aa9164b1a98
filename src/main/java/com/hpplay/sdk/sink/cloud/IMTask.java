/*
 * Fetches the IM root address for the cloud session. requestImRoot builds a query from the
 * session's uid, app id and token and sends it to CloudUrls.imRootUrl, with IMRootListener
 * receiving this instance and the session. Before each request it removes the pending refreshTask
 * and cancels the in-flight task, so only one of each exists. release clears both and sets handler
 * to null, after which requestImRoot always returns early, so a released instance must be replaced
 * rather than reused.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

public class IMTask {
    Handler handler = new Handler();
    static String TAG = "IMTask";
    AsyncTask<String, Integer, String> task;
    /**
     * The refresh runnable holds this instance; every new request and every release removes it
     * from the handler.
     */
    Runnable refreshTask = new IMTaskRunnable(this);
    private Context context;

    public IMTask(Context context) {
        SinkLog.i(TAG, "IMTask");
        this.context = context;
    }

    public void requestImRoot() {
        if (context == null) {
            SinkLog.w(TAG, "getIMRoot ignore 1");
            return;
        }
        // handler is null only after release, so this check blocks requests on a released
        // instance.
        if (handler == null) {
            SinkLog.w(TAG, "getIMRoot ignore 2");
            return;
        }
        Session session = Session.getInstance();
        // When IM is disabled in the cloud config, neither the pending refresh nor the running
        // task is touched.
        if (!session.getCloudConfig().isImEnabled()) {
            SinkLog.i(TAG, "getIMRoot ignore, im closed");
            return;
        }
        handler.removeCallbacks(refreshTask);
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        SinkLog.i(TAG, "getIMRoot");
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "" + Session.getInstance().getUid(context));
        params.put("appid", SinkUtils.getAppId());
        // The token is read from the session at call time, so this should run after auth has set
        // it.
        params.put("token", session.token);
        params.put("v", "1.0");
        params.put("fe", "10000000");
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (SinkConfig.apkVerEnabled) {
            params.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        AsyncHttpParameter inParameter = new AsyncHttpParameter(CloudUrls.imRootUrl, SinkUtils.mapToQuery(params));
        IMRootListener asyncListener = new IMRootListener(this,session);
        task = AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
    }
}
