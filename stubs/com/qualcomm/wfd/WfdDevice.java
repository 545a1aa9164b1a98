// Stand-in for com.qualcomm.wfd.WfdDevice of the Qualcomm Wi-Fi Display system service (vendor code,
// not served by any registry): a plain description of one WFD endpoint.
package com.qualcomm.wfd;

public class WfdDevice {
    public int deviceType;
    public int netType;
    public int rtspPort;
    public int coupledSinkStatus;
    public int preferredConnectivity;
    public int extSupport;
    public String macAddress;
    public String deviceName;
    public String ipAddress;
    public String addressOfAP;
    public boolean isAvailableForSession;
}
