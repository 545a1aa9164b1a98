/*
 * When AsyncManager runs it, copies each ip/mac pair from DeviceUtils.getArpDevices into the
 * owning task's macTable; a null or empty list leaves the table unchanged.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.bean.PraDeviceInfo;

import java.util.List;

class DeviceMacLoader implements Runnable {
    final ArpMacTask owner;
    DeviceMacLoader(ArpMacTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        List<PraDeviceInfo> praDeviceInfoList = DeviceUtils.getArpDevices();
        if (praDeviceInfoList != null && praDeviceInfoList.size() > 0) {
            for (PraDeviceInfo info : praDeviceInfoList) {
                owner.macTable.put(info.ip, info.mac);
            }
        }
    }

}
