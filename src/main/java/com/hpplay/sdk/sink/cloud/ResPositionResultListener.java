/*
 * Turns the HTTP result of a ResPositionRequest into one callback outcome. A failed transport, a
 * missing body or data list, or a status other than 200 each end in callback.error with a reason
 * text; a 200 response becomes a map from each entry's sourceId to its entry, passed to
 * callback.success.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ResPositionInfoBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

class ResPositionResultListener implements AsyncHttpRequestListener {
    final ResPositionRequest request;
    final ResPositionCallback callback;

    ResPositionResultListener(ResPositionRequest request, ResPositionCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // Checked in this order so out is never read when the parameter or its output is null.
        if (asyncHttpParameter == null || asyncHttpParameter.out == null
                || asyncHttpParameter.out.resultType != 0) {
            callback.error("AsyncHttpParameter error :" + asyncHttpParameter);
            return;
        }
        SinkLog.i("ResPositionRequest", "requestResourcesInfo result: " + asyncHttpParameter.out.result);
        ResPositionInfoBean bean = JsonWrapper.fromJson(asyncHttpParameter.out.result, ResPositionInfoBean.class);
        // A parsed bean without a data list is reported the same way as a parse failure.
        if (bean != null && bean.data != null) {
            if (bean.status == 200) {
                // Entries sharing a sourceId overwrite each other: with two entries for the same
                // id, only the later one is in the map.
                Map<String, ResPositionInfoBean.DataEntity> map = new HashMap<>();
                for (ResPositionInfoBean.DataEntity movie : bean.data) {
                    map.put(movie.sourceId, movie);
                }
                callback.success(map);
            } else {
                callback.error("ResPositionInfoBean status:" + bean.status);
            }
        } else {
            callback.error("ResPositionInfoBean == null");
        }
    }
}
