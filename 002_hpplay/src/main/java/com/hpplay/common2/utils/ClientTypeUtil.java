package com.hpplay.common2.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The vendor client type of the device (e.g. TCL's "TCL-CN-MS848C-P8"), read from the system
 * property ro.product.clienttype; empty when the device has none.
 */
public class ClientTypeUtil {
    public static String getClientType(Context context) throws Exception {
        Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        return (String) get.invoke(null, "ro.product.clienttype");
    }
}
