/*
 * When the web view finishes loading, either hides the USB trial layout or resumes the trial
 * countdown on the MirrorTipView.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.business.enterprise.RightsManager;
import com.hpplay.sdk.sink.store.Session;

class MirrorTipWebViewListener implements WebViewFinishListener {
    final MirrorTipView tipView;

    MirrorTipWebViewListener(MirrorTipView tipView) {
        this.tipView = tipView;
    }

    @Override // com.hpplay.sdk.sink.business.view.WebViewFinishListener
    public void onWebViewFinished() {
        boolean hideTrial;
        // The trial row is hidden only when the rights include the "LEBO_USBJX" feature and the
        // business kit reports a negative trial time; otherwise the countdown resumes.
        if (RightsManager.getInstance().hasVipFeature("LEBO_USBJX") && Session.getInstance().getBusinessKit().getUsbTrialTime() < 0) {
            hideTrial = true;
        } else {
            hideTrial = false;
        }
        if (hideTrial) {
            if (tipView.usbTrialLayout != null) {
                // 8 is View.GONE, so the row also gives up its layout space.
                tipView.usbTrialLayout.setVisibility(8);
            }
        } else {
            tipView.resumeTrialTimer();
        }
    }
}
