/*
 * Derives numeric and hex device ids by hashing device values, and wakes another app by starting
 * its service and then broadcasting to its package.
 */
package com.hpplay.common2.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Local device ids (used until the cloud assigns its own) and the partner wake-up.
 */
public class LeboUtil {
    private static final String TAG = "LeboUtil";

    /**
     * A positive 63-bit id from the MD5 of the MAC and Android id, stable for the device.
     */
    public static long getUid64(Context context) {
        String md5 = EncryptUtil.md5EncryData(DeviceUtil.getMac(context) + DeviceUtil.getAndroidID(context));
        // Fifteen hex digits make 60 bits, so the value is never negative; a digest shorter than
        // 15 characters or not in hex makes substring or parseLong throw.
        return Long.parseLong(md5.substring(0, 15), 16);
    }

    public static long getUid(Context context) {
        return getUid64(context);
    }

    /**
     * Hardware id: 16 hex digits of the MD5 of the board, brand, model and serial.
     */
    public static String getHID(Context context) {
        return EncryptUtil.md5EncryData16(Build.BOARD + Build.BRAND + Build.MODEL + DeviceUtil.getAndroidSerial());
    }

    /**
     * Wakes a partner app: starts its service with serviceAction and sends receiverAction to its
     * package.
     */
    public static void wu(Context context, String pkg, String service, String serviceAction, String receiverAction) {
        try {
            Intent intent = new Intent(serviceAction);
            intent.setComponent(new ComponentName(pkg, service));
            context.startService(intent);
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        // Sent even when starting the service failed; this part is outside the try, so its
        // exceptions reach the caller.
        Intent broadcast = new Intent(receiverAction);
        // Limits delivery to receivers inside pkg.
        broadcast.setPackage(pkg);
        context.sendBroadcast(broadcast);
    }
}
