/*
 * Requests player configuration from CloudUrls.playerConfigUrl, using session identity, device
 * details and an optional version as query parameters. The response goes to
 * PlayerConfigResultListener, which is given this instance and through it can reach the
 * resultListener set by setResultListener. When player config is disabled in the cloud config,
 * nothing is sent and the listener is told the result immediately, on the caller's thread.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.ModelUtil;
import com.hpplay.sdk.sink.config.SinkConfig;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

public class PlayerConfigRequest {
    private static final String TAG = "PlayerConfigRequest";
    private Context context;

    /**
     * Optional. If it is never set, the disabled path simply returns with no callback.
     */
    PlayerConfigCallback resultListener;

    public PlayerConfigRequest(Context context) {
        this.context = context;
    }

    public void setResultListener(PlayerConfigCallback listener) {
        this.resultListener = listener;
    }

    /**
     * @param ver config version; left out of the request when negative
     */
    public void requestConfig(int ver) {
        Session session = Session.getInstance();
        if (!session.getCloudConfig().isPcfgEnabled()) {
            // A null result means the feature is off; no network call is made.
            if (resultListener != null) {
                resultListener.onResult(null);
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("u", session.getUid(context));
        params.put("tid", session.tid);
        params.put("a", session.appId);
        params.put("j", ModelUtil.getMode());
        params.put("c", session.getSerialNumber());
        params.put("sv", "" + Build.VERSION.SDK_INT);
        params.put("f", Build.MANUFACTURER);
        // Only negative versions are dropped: -1 sends no "ver", while 0 sends "ver=0".
        if (ver >= 0) {
            params.put("ver", "" + ver);
        }
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (SinkConfig.apkVerEnabled) {
            params.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        SinkLog.i(TAG, "params: " + params);
        AsyncHttpParameter inParameter = new AsyncHttpParameter(CloudUrls.playerConfigUrl, SinkUtils.mapToQuery(params));
        PlayerConfigResultListener asyncListener = new PlayerConfigResultListener(this);
        AsyncManager.getInstance().exeHttpTask(inParameter, asyncListener);
    }

}
