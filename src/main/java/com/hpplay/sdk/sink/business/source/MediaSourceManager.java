/*
 * Single shared object that asks the cloud video-source endpoint about a cast URL. requestSource
 * builds a query from fixed keys, the session app id, the optional source channel and the encoded
 * media URL. It then runs the HTTP call through AsyncManager and returns without waiting. The
 * reply goes to a MediaSourceCallback that holds this manager and the same OutParameters.
 */
package com.hpplay.sdk.sink.business.source;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.CloudUrls;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MediaSourceManager {
    private static final String TAG = "MediaSourceManager";
    public Map<String, String> params = new HashMap<>();
    private volatile static MediaSourceManager instance = null;

    private MediaSourceManager() {
    }

    public static MediaSourceManager getInstance() {
        // Double-checked locking on a volatile field, so concurrent first callers share one
        // instance and later calls skip the lock.
        if (instance == null) {
            synchronized (MediaSourceManager.class) {
                if (instance == null) {
                    instance = new MediaSourceManager();
                }
            }
        }
        return instance;
    }

    public void requestSource(OutParameters out) {
        SinkLog.i(TAG, "requestMediaSource");
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "tv");
        params.put("a", "videosource");
        params.put("appid", Session.getInstance().appId);
        // cappid is added only when sourceChannel is non-empty; otherwise the key is left out of
        // the query.
        if (!TextUtils.isEmpty(out.sourceChannel)) {
            params.put("cappid", out.sourceChannel);
        }
        try {
            // The media URL is percent-encoded so its own query characters do not split the
            // request. If encoding throws, the url key is missing but the request is still sent.
            params.put("url", URLEncoder.encode(out.url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, "requestMediaSource " + e);
        }
        SinkLog.i(TAG, "requestMediaSource url = " + CloudUrls.VIDEO_SOURCE_URL + SinkUtils.mapToQuery(params));
        // The query is rebuilt from the same map that was just logged, so the logged URL matches
        // the one sent.
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudUrls.VIDEO_SOURCE_URL, SinkUtils.mapToQuery(params));
        MediaSourceCallback callback = new MediaSourceCallback(this, out);
        // The call returns immediately; the result and any failure arrive only through the
        // callback.
        AsyncManager.getInstance().exeHttpTask(parameter, callback);
    }
}
