/*
 * Tests whether two dotted addresses look like the same network by dropping the last part of
 * deviceIp and checking whether localIp contains the rest.
 */
package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.common.log.LeLog;

public class ControlUtils {

    private static final String TAG = "ControlUtils";

    public static boolean isLocalNet(String localIp, String deviceIp) {
        LeLog.i(TAG, "isLocalNet,deviceIp " + deviceIp);
        boolean isLocalNet = false;
        if (TextUtils.isEmpty(deviceIp) || TextUtils.isEmpty(localIp)) {
            return false;
        }
        int index = deviceIp.lastIndexOf(".");
        if (index > 0) {
            deviceIp = deviceIp.substring(0, index);
            if (!TextUtils.isEmpty(deviceIp) && localIp.contains(deviceIp)) {
                isLocalNet = true;
                LeLog.i(TAG, "isLocalNet,true ");
            }
        }
        return isLocalNet;
    }

}
