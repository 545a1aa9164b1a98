package com.hpplay.common2.utils;

import android.content.Context;

/**
 * The client type of a TCL TV (e.g. "TCL-CN-MS848C-P8"), from TCL's system device-info service
 * com.tcl.deviceinfo.TDeviceInfo, reached by reflection. Other devices lack that class, so the
 * call throws.
 */
public class ClientTypeUtil {
    public static String getClientType(Context context) throws Exception {
        Class<?> cls = Class.forName("com.tcl.deviceinfo.TDeviceInfo");
        Object info = cls.getMethod("getInstance").invoke(null);
        Object projectId = cls.getMethod("getProjectID").invoke(info);
        return (String) cls.getMethod("getClientType", int.class).invoke(info, projectId);
    }
}
