/*
 * Single-method interface, so a lambda or anonymous class can implement it.
 */
package com.hpplay.sdk.sink.service.monitor;

/**
 * Told the company id (device id) of each lelink service the mDNS browse finds.
 */
public interface DeviceAddListener {
    void onDeviceAdd(String companyId);
}
