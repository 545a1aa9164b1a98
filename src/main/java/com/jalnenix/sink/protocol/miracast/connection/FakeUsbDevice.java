/*
 * Reports itself as a USB device and holds a name, MAC, IP and WFD device type given at
 * construction. Conversion copies these into a WfdDevice with an unknown network type and a
 * session always marked available.
 */
package com.jalnenix.sink.protocol.miracast.connection;

import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdEnums;

public class FakeUsbDevice implements IDevice {

    private String mName;
    private String mMac;
    private String mIP;
    private int mWfdDeviceType = 0;

    public FakeUsbDevice(String name, String mac, String ip, int wfdDeviceType) {
        super();
        mName = name;
        mMac = mac;
        mIP = ip;
        mWfdDeviceType = wfdDeviceType;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.USB;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAddress() {
        return mMac;
    }

    @Override
    public String getIp() {
        return mIP;
    }

    @Override
    public WfdDevice convertDeviceToWfdDevice() {
        WfdDevice result = new WfdDevice();

        // The type comes unchanged from the constructor, unlike WifiDevice, which reads it from
        // the peer.
        result.deviceType = mWfdDeviceType;
        result.netType = WfdEnums.NetType.UNKNOWN_NET.ordinal();
        result.macAddress = mMac;
        result.deviceName = mName;
        result.ipAddress = mIP;
        // The port is a constant here rather than a value advertised by the peer.
        result.rtspPort = 7236;
        result.isAvailableForSession = true;
        // Access point, coupled-sink status and preferred connectivity are left empty: null or
        // zero.
        result.addressOfAP = null;
        result.coupledSinkStatus = 0;
        result.preferredConnectivity = 0;

        return result;
    }

}
