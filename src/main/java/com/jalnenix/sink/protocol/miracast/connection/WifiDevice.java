/*
 * Wraps a WifiP2pDevice together with a separately supplied IP address and exposes its name and
 * MAC through IDevice. Conversion to WfdDevice reads the peer's Wi-Fi Display info through
 * ReflectUtil and copies the device type, control port and session availability from it. It
 * returns null when the wrapped device or that info is absent. Both the wrapped device and the IP
 * can be replaced after construction, so later getter and conversion calls use the latest values.
 */
package com.jalnenix.sink.protocol.miracast.connection;

import android.net.wifi.p2p.WifiP2pDevice;
import android.util.Log;

import com.jalnenix.sink.protocol.miracast.ReflectUtil;
import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdEnums;

/**
 * WifiDevice封装了WifiP2pDevice信息。<br>
 */
public final class WifiDevice implements IDevice {

    private static final String TAG = "WifiDevice";

    /**
     * wifiP2pDevice@{@link WifiP2pDevice}
     */
    private WifiP2pDevice mP2pDevice;
    private String mIP;

    /**
     *
     * wifiP2pDevice@{@link WifiP2pDevice}, 不能为null
     */
    public WifiDevice(WifiP2pDevice p2pDevice, String ip) {
        // Only construction rejects null here; setWifiP2pDevice performs no such check.
        if (p2pDevice == null) {
            throw new IllegalArgumentException("WifiP2pDevice is NULL.");
        }
        mP2pDevice = p2pDevice;
        mIP = ip;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.WIFI_P2P;
    }

    @Override
    public String getName() {
        return mP2pDevice.deviceName;
    }

    @Override
    public String getAddress() {
        return mP2pDevice.deviceAddress;
    }

    @Override
    public String getIp() {
        return mIP;
    }

    @Override
    public WfdDevice convertDeviceToWfdDevice() {
        // Needed because setWifiP2pDevice can store null after construction.
        if (null == mP2pDevice) {
            Log.e(TAG, "convertDeviceToWfdDevice(), WifiP2pDevice is null");
            return null;
        }

        ReflectUtil.WifiP2pWfdInfoReflect wfdInfo=
                ReflectUtil.WifiP2pWfdInfoReflect.getInstance(mP2pDevice);
        // A peer that advertises no Wi-Fi Display info cannot be converted, so callers must handle
        // a null result.
        if (wfdInfo.get() == null) {
            Log.e(TAG, "WFD info is null.");
            return null;
        }

        WfdDevice result = new WfdDevice();

        result.deviceType = wfdInfo.getDeviceType();
        result.netType = WfdEnums.NetType.WIFI_P2P.ordinal();
        result.macAddress = mP2pDevice.deviceAddress;
        result.deviceName = mP2pDevice.deviceName;
        result.ipAddress = mIP;
        // The RTSP port is the control port the peer advertised, not a fixed constant.
        result.rtspPort = wfdInfo.getControlPort();
        // Session availability likewise comes from the peer's info rather than being assumed true.
        result.isAvailableForSession = wfdInfo.isSessionAvailable();
        result.addressOfAP = null;
        result.coupledSinkStatus = 0;
        result.preferredConnectivity = 0;

        Log.d(TAG, "convertDeviceToWfdDevice(), "
                + mP2pDevice.toString()
                + ", isAvailableForSession: " + result.isAvailableForSession + ","
                + result.rtspPort);

        return result;
    }

    /**
     * 获取WifiP2pDevice。
     * <p>注意如果通过setWifiP2pDevice被重置,WifiP2pDevice可能为null</p>
     * @return wifiP2pDevice@{@link WifiP2pDevice}
     */
    public WifiP2pDevice getDevice() {
        return mP2pDevice;
    }

    /**
     * 修改WifiP2pDevice对象
     * @param device wifiP2pDevice@{@link WifiP2pDevice}, 不能为null
     */
    public void setWifiP2pDevice(WifiP2pDevice device) {
        mP2pDevice = device;
    }

    /**
     * 设置设备ip地址
     * @param ip 新IP地址
     */
    public void setDeviceIP(String ip) {
        mIP = ip;
    }

}
