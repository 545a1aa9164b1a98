/*
 * Runnable that, when run, calls notifyStart on the electronic ad control held by the session's ad
 * bridge, which fires the control's onADStart callback if one is set.
 */
package com.hpplay.sdk.sink.business.ads.electronic;

import com.hpplay.sdk.sink.store.Session;

class StartAdRunnable implements Runnable {
    final JavascriptBridge jsBridge;

    StartAdRunnable(JavascriptBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void run() {
        Session.getInstance().getAdBridge().getElectronicControl().notifyStart();
    }
}
