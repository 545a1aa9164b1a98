/*
 * When run, hands the bean and the allow list of the listener's deviceView to animateSnapshotTo;
 * both the view and the list are read at run time, not when the runnable is built.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;

/**
 * Puts the moved device into the allow list.
 */
class NoAllowToAllowBeanRunnable implements Runnable {
    final DeviceKeyListener listener;
    final CachedPreemptBean bean;

    NoAllowToAllowBeanRunnable(DeviceKeyListener listener, CachedPreemptBean bean) {
        this.listener = listener;
        this.bean = bean;
    }

    @Override
    public void run() {
        listener.deviceView.animateSnapshotTo(bean, listener.deviceView.allowList);
    }
}
