package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.business.view.DestroyListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Cleans up after the VIP page closes. It removes the page from the owner's container, then
 * releases the whole pre-roll if a VIP purchase was reported meanwhile, or resumes the ad that
 * openVipWebView paused.
 */
class VipAuthWebViewListener implements DestroyListener {
    final ProcessVideoPatchAD owner;

    VipAuthWebViewListener(ProcessVideoPatchAD owner) {
        this.owner = owner;
    }

    @Override
    public void onDestroy() {
        owner.container.removeView(owner.vipWebView);
        owner.vipWebView = null;
        boolean notify = owner.vipAuthNotified;
        SinkLog.i("AD_ProcessVideoPatchAD", "onDestroy isNotify:" + notify);
        if (notify) {
            owner.release();
        } else {
            owner.resume();//恢复广告
        }
    }
}
