/*
 * Requests source info texts for a comma-separated list of session ids from a cloud URL. The query
 * carries fixed c, a and version values plus the app id, language and ids, and AsyncManager runs
 * it with a ResPositionResultListener that reports to a ResPositionCallback. The Callback overload
 * turns that map result into a SourceInfoBean ordered like the ids.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import com.hpplay.sdk.sink.bean.cloud.ResPositionInfoBean;

import java.util.ArrayList;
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
        // With a null callback no request is sent at all.
        if (resPositionCallback != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("c", "tv");
            params.put("a", "sourceinfo");
            params.put("appid", mSession.appId);
            params.put("version", "1.0");
            params.put("language", Resource.getLanguageCode(mContext));
            params.put("sidStr", sidStr);
            // The parameters become a query string that AsyncHttpParameter sends along with the
            // url.
            AsyncHttpParameter asyncHttpParameter = new AsyncHttpParameter(url,
                    SinkUtils.mapToQuery(params));
            SinkLog.i(TAG, "url:" + url);
            SinkLog.i(TAG, "params:" + SinkUtils.mapToQuery(params));
            ResPositionResultListener resPositionResultListener = new ResPositionResultListener(this,
                    resPositionCallback);
            AsyncManager.getInstance().exeHttpTask(asyncHttpParameter, resPositionResultListener);
        }
    }

    /**
     * Same request; the texts come back as a SourceInfoBean in the order of the codes in sidStr.
     */
    public void requestSourceInfo(String url, final String sidStr, final Callback callback) {
        requestSourceInfo(url, sidStr, new ResPositionCallback() {
            @Override
            public void success(Map<String, ResPositionInfoBean.DataEntity> map) {
                SourceInfoBean bean = new SourceInfoBean();
                bean.contents = new ArrayList<>();
                // Order follows sidStr, not the map: for "a,b" with only b in the map, contents
                // holds a null text and then b's text.
                for (String sid : sidStr.split(",")) {
                    ResPositionInfoBean.DataEntity entity = map.get(sid);
                    SourceInfoBean.Content content = new SourceInfoBean.Content();
                    content.content = entity != null ? entity.context : null;
                    bean.contents.add(content);
                }
                // split always yields at least one element, so contents is never empty here.
                bean.content = bean.contents.get(0);
                callback.onSourceInfoSucceed(bean);
            }

            @Override
            public void error(String msg) {
                // Every failure is reported with code -1 and the listener's message.
                callback.onSourceInfoFailed(-1, msg);
            }
        });
    }

    /**
     * Result interface for the overload that builds a SourceInfoBean.
     */
    public interface Callback {
        void onSourceInfoSucceed(SourceInfoBean sourceInfoBean);

        void onSourceInfoFailed(int errorCode, String message);
    }
}
