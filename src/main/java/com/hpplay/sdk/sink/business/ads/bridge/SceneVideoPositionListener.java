package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.ADCallback;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Handles the ad fetched for one scene slot: it caches the first ad under the slot's second and
 * shows it if playback has reached the slot. targetSecond is the cache key and targetPosition the
 * exact millisecond that was reached. An invalid response does nothing, so the slot can be
 * requested again.
 */
class SceneVideoPositionListener implements ADCallback {
    final ProcessSceneAD owner;
    final int targetSecond;
    final int targetPosition;

    SceneVideoPositionListener(ProcessSceneAD owner, int targetSecond, int targetPosition) {
        this.owner = owner;
        this.targetSecond = targetSecond;
        this.targetPosition = targetPosition;
    }

    @Override
    public void onRequestAD(String error, String hint, ADBean adBean) {
        SinkLog.i("AD_ProcessSceneAD", "updateVideoPosition adBean " + adBean);
        if (adBean != null && adBean.status == 200 && adBean.data != null && adBean.data.size() > 0) {
            ADBean.DataBean bean = adBean.data.get(0);
            // The ad is cached before the position check, so even a skipped ad is shown directly
            // the next time playback reaches this second.
            owner.adsByTime.put(targetSecond, bean);
            // Example: target 12500, current 12000 means playback moved back before the reply
            // arrived, so the ad is not shown and end code -1 is reported.
            if (owner.currentPosition < targetPosition) {
                SinkLog.w("AD_ProcessSceneAD", "updateVideoPosition mCurrentVideoPosition less than targetPosition,maybe seek ff by user. " + "mCurrentMillisecond: " + owner.currentPosition + " targetSecond:" + targetSecond);
                if (owner.listener != null) {
                    owner.listener.onADEnd(owner, -1);
                }
                return;
            }
            owner.showAD(targetPosition);
        }
    }
}
