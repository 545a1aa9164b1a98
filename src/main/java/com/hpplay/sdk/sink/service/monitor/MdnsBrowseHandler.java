/*
 * Wraps one mDNS browse for this SDK's remote service type. startBrowse closes any previous
 * browse, builds a new Browse, reuses the MulticastDNSService if one exists and starts discovery
 * with an MdnsBrowseListener holding the current listener. release closes the browse and the
 * service and drops the listener.
 */
package com.hpplay.sdk.sink.service.monitor;

import net.posick.mDNS.Browse;
import net.posick.mDNS.MulticastDNSService;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MdnsBrowseHandler {
    public static final String TAG = "MDNSBrowseHandler";
    /**
     * TXT attribute whose value MdnsBrowseListener passes on as the device ID.
     */
    public static final String KEY_DEVICE_ID = "u";
    private static final String SERVICE_TYPE = "_leboremote._tcp.local.";
    private Browse browse;
    private MulticastDNSService service;
    private DeviceAddListener listener;

    public void setListener(DeviceAddListener listener) {
        this.listener = listener;
    }

    public synchronized void startBrowse() {
        try {
            closeBrowse();
            // closeBrowse always leaves browse null, so every call builds a new Browse while the
            // service is kept until release.
            if (browse == null) {
                browse = new Browse(SERVICE_TYPE);
            }

            if (service == null) {
                service = new MulticastDNSService();
            }
            // The listener is taken now; a later setListener does not reach a discovery already
            // running.
            service.startServiceDiscovery(browse, new MdnsBrowseListener(this, listener));
        } catch (Exception e) {
            SinkLog.w("MDNSBrowseHandler", e);
        }
    }

    private void closeBrowse() {
        try {
            if (browse != null) {
                browse.close();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        browse = null;
    }

    public void release() {
        closeBrowse();

        try {
            if (service != null) {
                service.close();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        service = null;

        if (listener != null) {
            listener = null;
        }
    }
}
