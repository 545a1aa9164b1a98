/*
 * Looks up the device's network hardware address in several forms. The DeviceUtil lookups switch
 * to the wlan0 interface for one specific model. Other forms are an uppercase MD5 of the
 * colon-free address, an address read from an interface once and then reused from Preference, and
 * a direct scan of NetworkInterface by name. ZERO_MAC and EMPTY_MAC mark placeholder addresses
 * that must not be persisted.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.common2.utils.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacAddressUtil {
    private static final String TAG = "MacUtil";
    public static final String ZERO_MAC = "00:00:00:00:00:00";
    public static final String EMPTY_MAC = "02:00:00:00:00:00";
    public static final int TYPE_WLAN = 0;
    public static final int TYPE_WLAN_SECONDARY = 1;
    public static final int TYPE_ETHERNET = 2;

    public static String getMac(Context context) {
        SinkLog.i(TAG, "getMac");
        // All three public getters share this switch. On the model isHisiChip matches they ignore
        // the context and read wlan0 directly.
        return isHisiChip() ? getWlan0Mac() : DeviceUtil.getMac(context);
    }

    public static String getUniqueMac(Context context) {
        SinkLog.i(TAG, "getUniqueMac");
        return isHisiChip() ? getWlan0Mac() : DeviceUtil.getUniqueMac(context);
    }

    public static String getActiveMac(Context context) {
        SinkLog.i(TAG, "getActiveMac");
        return isHisiChip() ? getWlan0Mac() : DeviceUtil.getActiveMac(context);
    }

    private static String getWlan0Mac() {
        String mac = DeviceUtil.getMac("wlan0");
        SinkLog.i(TAG, "mac:" + mac);
        return mac;
    }

    private static boolean isHisiChip() {
        boolean ret = false;
        // Compares only the model string held by the Session singleton, ignoring case.
        if ("Hi3798MV310".equalsIgnoreCase(Session.getInstance().getModel())) {
            SinkLog.i(TAG, "isHiSi true!");
            ret = true;
        }
        return ret;
    }

    public static String getMacMd5(Context context) {
        String mac = DeviceUtil.getMacNoneColon(context);
        if (TextUtils.isEmpty(mac))
            return "";
        // Both the input and the hash are uppercased, so the result does not depend on the case
        // DeviceUtil returns. An empty address or an empty hash yields an empty string rather than
        // null.
        String macMd5 = EncryptUtil.md5EncryData(mac.toUpperCase());
        if (TextUtils.isEmpty(macMd5))
            return "";
        return macMd5.toUpperCase();
    }

    /**
     * 获取固定的MAC地址，优先使用已保存的值
     *
     * @param context
     * @param type    0、1 取wlan0  2 取eth0  其它返回空
     * @return
     */
    public static String getPermissionMac(Context context, int type) {
        SinkLog.i(TAG, "getPerMissionMac: " + type);
        // A stored value always wins, so type only matters while nothing has been saved. After a
        // save, every type returns that same address.
        String mac = Preference.getInstance(context).getPermissionDid();
        if (TextUtils.isEmpty(mac)) {
            mac = "";
            // Types 0 and 1 both read wlan0 and 2 reads eth0. Any other type leaves the empty
            // string.
            switch (type) {
                case TYPE_WLAN:
                case TYPE_WLAN_SECONDARY:
                    mac = DeviceUtil.getMac("wlan0");
                    break;
                case TYPE_ETHERNET:
                    mac = DeviceUtil.getMac("eth0");
                    break;
            }
            // Empty and placeholder addresses are returned but not saved, so the next call reads
            // the interface again.
            if (!TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase(ZERO_MAC)
                    && !mac.equalsIgnoreCase(EMPTY_MAC))
                Preference.getInstance(context).setPermissionDid(mac);
        }
        return mac;
    }

    public static String bytesToMac(byte[] mac) {
        if (mac == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // For a byte argument %02X prints the unsigned value, so {0x0A, -1} gives 0A:FF: and
            // then 0A:FF once the trailing colon is removed. An empty array gives an empty string.
            sb.append(String.format("%02X:", b));
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String getMacByInterface(String interfaceName) {
        String mac = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String name = networkInterface.getDisplayName();
                SinkLog.i(TAG, "getMacByInterface interfaceName:" + name);
                // Matches the display name exactly and stops at the first match. No match, a null
                // hardware address or an exception leaves the result null.
                if (name != null && interfaceName.equals(name)) {
                    byte[] macAddr = networkInterface.getHardwareAddress();
                    mac = bytesToMac(macAddr);
                    if (mac.startsWith("0:")) {
                        mac = "0" + mac;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getMacByInterface " + e);
        }
        SinkLog.i(TAG, "getMacByInterface mac:" + mac);
        return mac;
    }
}
