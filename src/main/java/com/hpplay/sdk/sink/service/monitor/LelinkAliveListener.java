/*
 * Receives each device found by the mDNS browse and acts only when its ID equals this device's own
 * ID; then browsing is closed on the main thread, the 30 s timeout is cancelled and the next
 * lelink check is set for three minutes later.
 */
package com.hpplay.sdk.sink.service.monitor;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LelinkAliveListener implements DeviceAddListener {
    final Monitor monitor;

    LelinkAliveListener(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onDeviceAdd(String companyId) {
        if (!TextUtils.equals(Session.getInstance().getDeviceId(monitor.context), companyId)) {
            return;
        }
        SinkLog.i("Monitor", "lelink is alive");
        if (monitor.handler == null || monitor.mdnsHandler == null) {
            return;
        }
        // close mdns browsing, then check again later
        monitor.handler.sendEmptyMessage(100);
        monitor.cancelLelinkTimeout();
        monitor.handler.removeMessages(1);
        monitor.handler.sendEmptyMessageDelayed(1, 180000L);
    }
}
