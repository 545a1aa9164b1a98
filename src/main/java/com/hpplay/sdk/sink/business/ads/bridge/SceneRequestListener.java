package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.common2.asyncmanager.AsyncHttpParameter;
import com.hpplay.common2.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.ADSceneBean;
import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Parses the scene response and fills the owner's scenesByTime, one entry per whole second of each
 * scene's bt. A null, non-200 or scene-less response reports end code -1 to the owner's listener
 * and leaves the maps as they were.
 */
class SceneRequestListener implements AsyncHttpRequestListener {
    final ProcessSceneAD owner;

    SceneRequestListener(ProcessSceneAD owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        SinkLog.i("AD_ProcessSceneAD", "requestAD result: " + httpParameter.out.resultType);
        ADSceneBean sceneBean = JsonWrapper.fromJson(httpParameter.out.result, ADSceneBean.class);
        if (sceneBean == null || sceneBean.status != 200 || sceneBean.data == null || sceneBean.data.scenes == null || sceneBean.data.scenes.size() <= 0) {
            SinkLog.w("AD_ProcessSceneAD", "requestAD has no valid ad bean");
            if (owner.listener != null) {
                owner.listener.onADEnd(owner, -1);
            }
            return;
        }
        // The video id is kept for the later per-slot ad requests, which send it as sceneVid.
        owner.sceneVid = sceneBean.data.vid;
        for (ADSceneBean.DataBean.ScenesBean item : sceneBean.data.scenes) {
            int bt = item.bt;
            // bt is in milliseconds; for example 30500 becomes key 30, the second that
            // updateVideoPosition computes at that point.
            owner.scenesByTime.put(bt / 1000, item);
        }
    }
}
