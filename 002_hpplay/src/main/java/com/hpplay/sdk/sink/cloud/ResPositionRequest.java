package com.hpplay.sdk.sink.cloud;

import android.content.Context;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

public class ResPositionRequest {
    private static final String TAG = "ResPositionRequest";
    private Context mContext;
    private Session mSession;

    public ResPositionRequest(Context context) {
        mContext = context;
        mSession = Session.getInstance();
    }

    /**
     * desc: request the source info for the given session ids
     */
    public void requestSourceInfo(String url, String sidStr, final ResPositionCallback resPositionCallback) {
        if (resPositionCallback != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("c", "tv");
            params.put("a", "sourceinfo");
            params.put("appid", mSession.appId);
            params.put("version", "1.0");
            params.put("language", Resource.getLanguageCode(mContext));
            params.put("sidStr", sidStr);
            AsyncHttpParameter asyncHttpParameter = new AsyncHttpParameter(url,
                    SinkUtils.mapToQuery(params));
            SinkLog.i(TAG, "url:" + url);
            SinkLog.i(TAG, "params:" + SinkUtils.mapToQuery(params));
            ResPositionResultListener resPositionResultListener = new ResPositionResultListener(this,
                    resPositionCallback);
            AsyncManager.getInstance().exeHttpTask(asyncHttpParameter, resPositionResultListener);
        }
    }
}
