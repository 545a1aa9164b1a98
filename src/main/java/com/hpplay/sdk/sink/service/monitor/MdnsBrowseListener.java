/*
 * Bridges mDNS discovery callbacks to a DeviceAddListener. Each discovered service's TXT value
 * under "u" is passed on as a device ID; removals and raw messages are ignored. Any exception
 * other than an IOException reading "no route to host" releases the owning MdnsBrowseHandler and
 * ends browsing.
 */
package com.hpplay.sdk.sink.service.monitor;

import net.posick.mDNS.DNSSDListener;
import net.posick.mDNS.ServiceInstance;
import org.xbill.DNS.Message;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.IOException;
import java.util.Map;

class MdnsBrowseListener implements DNSSDListener {
    final MdnsBrowseHandler handler;
    /**
     * Held from construction, so releasing the handler, which clears its own listener, does not
     * clear this one.
     */
    private DeviceAddListener listener;

    MdnsBrowseListener(MdnsBrowseHandler handler, DeviceAddListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void serviceDiscovered(Object handler, ServiceInstance mdnsService) {
        if (mdnsService == null) {
            return;
        }

        try {
            Map txtAttrs = mdnsService.getTextAttributes();
            if (txtAttrs != null) {
                try {
                    // A missing key gives null, which LelinkAliveListener never matches to a
                    // device ID; a non-String value throws here and is only logged.
                    String mCid = (String) txtAttrs.get(MdnsBrowseHandler.KEY_DEVICE_ID);
                    if (listener != null) {
                        listener.onDeviceAdd(mCid);
                    }
                } catch (Exception e) {
                    SinkLog.w(MdnsBrowseHandler.TAG, e);
                }
            }
        } catch (Exception e) {
            SinkLog.w(MdnsBrowseHandler.TAG, e);
        }
    }

    @Override
    public void serviceRemoved(Object source, ServiceInstance instance) {

    }

    @Override
    public void receiveMessage(Object source, Message message) {

    }

    @Override
    public void handleException(Object source, Exception e) {
        // Matched case-insensitively; such errors are ignored and browsing goes on.
        if (e instanceof IOException && "no route to host".equalsIgnoreCase(e.getMessage())) {
            return;
        }

        SinkLog.w(MdnsBrowseHandler.TAG, e);
        handler.release();
    }
}
