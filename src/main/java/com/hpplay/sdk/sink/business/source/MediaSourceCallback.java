/*
 * Runs when the lookup request finishes. On success it parses the body and stores the name in the
 * manager's params, keyed by the cast URL; every other outcome only logs or does nothing.
 */
package com.hpplay.sdk.sink.business.source;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Keeps the media name found for the cast URL, which the controller view shows while loading.
 */
class MediaSourceCallback implements AsyncHttpRequestListener {
    /**
     * Shares MediaSourceManager's log tag, so both sides of the request log under one name.
     */
    private static final String TAG = "MediaSourceManager";
    final MediaSourceManager manager;
    final OutParameters out;

    MediaSourceCallback(MediaSourceManager manager, OutParameters out) {
        this.manager = manager;
        this.out = out;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // A nonzero resultType means the request itself failed, and the body is not read then.
        if (parameter.out.resultType != 0) {
            SinkLog.w(TAG, "requestMediaSource failed " + parameter.out.resultType);
            return;
        }
        SinkLog.i(TAG, "requestMediaSource result " + parameter.out.result);
        MediaSourceBean bean = JsonWrapper.fromJson(parameter.out.result, MediaSourceBean.class);
        if (bean != null && bean.status == 200 && bean.data != null && !TextUtils.isEmpty(bean.data.name)) {
            // A later reply for the same URL replaces the stored name.
            manager.params.put(out.url, bean.data.name);
        }
    }
}
