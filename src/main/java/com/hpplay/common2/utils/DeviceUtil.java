/*
 * Gathers device identifiers and network facts on Android: MAC addresses, IMEI, OAID, Android ID,
 * build and CPU serials, IP addresses, core count, root markers and the Bluetooth name. MAC lookup
 * is layered: an in-memory cache (sMAC), then a stored preference, then the active network's
 * interface, then wlan0 and eth0. Each interface lookup in turn tries a shell read of
 * /sys/class/net, then NetworkInterface, then a direct file read. Static fields hold injected or
 * discovered values for the life of the process, so setIMEI, setOAID and setMac take precedence
 * over later lookups. The shell readers share one pattern: exec a command, read its output,
 * destroy the process if it is still running, and close the streams in finally.
 */
package com.hpplay.common2.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hpplay.common2.log.LeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {
    /**
     * Used by getPermissionDid only when no id is cached in memory or stored. DEFAULT and WIFI
     * read wlan0 and ETHERNET reads eth0. CPUID and OPTION read nothing, so they yield an empty
     * id.
     */
    public static final int DID_TYPE_DEFAULT = 0;
    public static final int DID_TYPE_WIFI = 1;
    public static final int DID_TYPE_ETHERNET = 2;
    public static final int DID_TYPE_CPUID = 3;
    public static final int DID_TYPE_OPTION = 4;

    private static final String TAG = "DeviceUtil";
    /**
     * Both values mark a MAC as unusable. getMacAddr returns FAKE_MAC when it finds no address,
     * getMac(Context) never persists FAKE_MAC, and getUniqueMac replaces it with an IP-derived
     * value.
     */
    public static final String INVALID_MAC = "00:00:00:00:00:00";
    public static final String FAKE_MAC = "02:00:00:00:00:00";
    /**
     * Process-wide caches, where an empty string means "not known yet". sIEMI and sOAID change
     * only through their setters. sMAC and sPermissionId are also filled from the stored
     * preferences.
     */
    private static String sMAC = "";
    private static String sIEMI = "";
    private static String sOAID = "";
    private static String sPermissionId = "";

    /**
     * 判断Root
     */
    public static boolean isDeviceRooted() {
        // Reports rooted as soon as any one of these directories holds a file named su. The loop
        // stops at the first hit.
        String[] searchPaths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        boolean result = false;
        for (String path : searchPaths) {
            if (new File(path + "su").exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String getIMEI(Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null only when there is no TelephonyManager and no injected IMEI. If one was
            // injected it is returned even without a TelephonyManager.
            if (tm == null && TextUtils.isEmpty(sIEMI)) {
                return result;
            }
            // An IMEI injected through setIMEI wins; getDeviceId is called only when none was set.
            // Any exception, such as a refused permission, is logged and the method returns null.
            result = tm != null && TextUtils.isEmpty(sIEMI) ? tm.getDeviceId() : sIEMI;
        } catch (Exception e) {
            LeLog.w(TAG, "get imei failed");
        }
        return result;
    }

    public static void setIMEI(String IMEI) {
        sIEMI = IMEI;
    }

    public static void setOAID(String oaid) {
        sOAID = oaid;
    }

    public static String getOAID(Context context) {
        return sOAID;
    }


    public static String getAndroidID(Context context) {
        String result = "";
        try {
            // Settings.System is consulted only when this call throws. A null or empty result that
            // comes back without an exception is returned as is.
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LeLog.w(TAG, "getAndroidID Settings.Secure can not get androidID");
            try {
                result = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            } catch (Exception ex) {
                LeLog.w(TAG, "getAndroidID Settings.System can not get androidID");
            }
        }
        return result;
    }

    public static String getAndroidDeviceID(Context context) {
        String result = "";
        TelephonyManager telephonyManager = null;
        try {
            // Unlike getIMEI, this goes through the application context. On any failure it falls
            // back to the injected sIEMI, which may be empty.
            telephonyManager = (TelephonyManager) context.getApplicationContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            result = TextUtils.isEmpty(sIEMI) ? telephonyManager.getDeviceId() : sIEMI;
        } catch (Exception e) {
            LeLog.w(TAG, "getAndroidDeviceID telephonyManager can not get androidID");
            result = sIEMI;
        }
        return result;
    }


    public static String getAndroidSerial() {
        String result = "";
        try {
            result = Build.SERIAL;
        } catch (Exception e) {
            LeLog.w(TAG, "getAndroidSerial Build can not get androidSerial");
        } catch (Error error) {
            LeLog.w(TAG, "getAndroidSerial Build can not get androidSerial");
        }
        return result;
    }

    public static String getMacAddr(String type) {
        try {
            // Matches the interface name case-insensitively. A matching interface with no hardware
            // address stops the search, and FAKE_MAC is returned rather than an empty string.
            List<NetworkInterface> networks = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface network : networks) {
                if (!type.equalsIgnoreCase(network.getName())) {
                    continue;
                }

                byte[] macBytes = network.getHardwareAddress();
                if (macBytes == null) {
                    break;
                }

                StringBuilder macSb = new StringBuilder();
                for (byte macByte : macBytes) {
                    // %02X on a byte prints its unsigned value as two uppercase hex digits, so
                    // (byte) -1 becomes "FF". The trailing colon is removed below, giving for
                    // example "0A:1B:2C:3D:4E:5F".
                    macSb.append(String.format("%02X:", macByte));
                }

                if (macSb.length() > 0) {
                    macSb.deleteCharAt(macSb.length() - 1);
                }

                String macSerial = macSb.toString();
                // An all-invalid address does not end the loop; the scan continues with the
                // remaining interfaces.
                if (!INVALID_MAC.equalsIgnoreCase(macSerial)) {
                    return macSerial;
                }
            }
        } catch (Exception e) {
            LeLog.w(TAG, "getMacAddr failure");
        }

        return FAKE_MAC;
    }


    private static String getOriginalMac(Context context) {
        String macSerial;
        // Lookup order is memory cache, then stored preference, then the active interface, then
        // wlan0, then eth0. The wlan0 and eth0 reads run only when getActiveMac returns an empty
        // string. The preference value is copied into sMAC even when it is empty.
        if (!TextUtils.isEmpty(sMAC)) {
            macSerial = sMAC;
        } else {
            sMAC = Preference.getInstance(context).getDeviceMac();
            if (!TextUtils.isEmpty(sMAC)) {
                macSerial = sMAC;
            } else {
                macSerial = getActiveMac(context);
                if (TextUtils.isEmpty(macSerial)) {
                    macSerial = getMac("wlan0");
                    if (TextUtils.isEmpty(macSerial)) {
                        macSerial = getMac("eth0");
                        if (TextUtils.isEmpty(macSerial)) {
                            LeLog.e(TAG, "getOriginalMac failed");
                            // All sources came back empty, so the method returns "" rather than
                            // null.
                            macSerial = "";
                        }
                    }
                }
            }
        }
        return macSerial;
    }

    /**
     * 获取正确的MAC
     *
     * @param context
     */
    public static String getMac(Context context) {
        // A real address is cached both in memory and in the preference. FAKE_MAC or an empty
        // result is returned without caching, so the next call repeats the full lookup.
        String retValue = getOriginalMac(context);
        if (!TextUtils.isEmpty(retValue) && !FAKE_MAC.equals(retValue)) {
            sMAC = retValue;
            Preference.getInstance(context).setDeviceMac(retValue);
        }
        return retValue;
    }

    public static void setMac(String macSerial) {
        // Only the memory cache changes. getOriginalMac checks sMAC first, so this value wins for
        // the rest of the process, but the stored preference is left as it was.
        sMAC = macSerial;
    }

    /**
     * 获取唯一的MAC
     *
     * @param context
     */
    public static String getUniqueMac(Context context) {
        String retVal = getOriginalMac(context);
        if (!TextUtils.isEmpty(retVal)) {
            if (FAKE_MAC.equals(retVal)) {
                String iPAddress = getIPAddress(context);
                if (!TextUtils.isEmpty(iPAddress)) {
                    // The dot is escaped because split takes a regular expression.
                    String[] ipArray = iPAddress.split("\\.");
                    if (ipArray.length > 0) {
                        String ipLastSection = ipArray[ipArray.length - 1];
                        // The three indexed characters below assume the padded text has at least
                        // three characters.
                        String ipLastSecAfterPad = FormatUtil.numPreAddZero("000", ipLastSection);
                        if (!TextUtils.isEmpty(ipLastSecAfterPad)) {
                            char[] chLastSecList = ipLastSecAfterPad.toCharArray();
                            retVal = String.format(Locale.getDefault(), "02:00:00:00:0%s:%s%s",
                                    chLastSecList[0], chLastSecList[1], chLastSecList[2]);
                        }
                    }
                }
            } else {
                sMAC = retVal;
                Preference.getInstance(context).setDeviceMac(retVal);
            }
        }

        return retVal;
    }

    /**
     * 获取不带冒号的正确mac地址
     *
     * @param context
     */
    public static String getMacNoneColon(Context context) {
        String mac = getMac(context);
        // Strips every colon from the address, so "0A:1B:2C:3D:4E:5F" becomes "0A1B2C3D4E5F". A
        // null address becomes an empty string.
        return mac != null ? mac.replace(":", "") : "";
    }

    /**
     * 获取不带冒号的唯一mac地址
     *
     * @param context The context to use
     */
    public static String getUniqueMacNoneColon(Context context) {
        String mac = getUniqueMac(context);
        return mac != null ? mac.replace(":", "") : "";
    }

    @SuppressLint("MissingPermission")
    public static String getActiveMac(Context context) {
        // Only isEth decides which interface is read. Ethernet or ETH reads eth0. Wi-Fi, mobile,
        // an unknown type or no connection all read wlan0.
        boolean isEth = false;
        boolean isWifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String typeName = networkInfo.getTypeName();
                LeLog.i(TAG, "getActiveMac " + typeName);
                if (typeName.equalsIgnoreCase("Ethernet") || typeName.equalsIgnoreCase("ETH")) {
                    isEth = true;
                    isWifi = false;
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                    isEth = false;
                    isWifi = true;
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    isEth = false;
                    isWifi = false;
                }
            }

            return isEth ? getMac("eth0") : getMac("wlan0");
        } catch (Exception e) {
            LeLog.w(TAG, "getActiveMac failure," + e);
        }
        // An empty string is returned only when an exception was thrown.
        return "";
    }

    /**
     * 获取不带冒号的激活的网卡mac
     *
     * @param context
     */
    public static String getActiveMacNoneColon(Context context) {
        String mac = getActiveMac(context);
        return mac != null ? mac.replace(":", "") : "";
    }

    @SuppressLint("MissingPermission")
    public static String getIPAddress(Context context) {
        String wlanAddress = "";

        try {
            // The active network type chooses which interface's address wins. Ethernet waits for
            // eth0, Wi-Fi waits for wlan0, and mobile takes the first eligible address on any
            // interface.
            boolean isEth = false;
            boolean isWifi = false;
            boolean isMobile = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String typeName = networkInfo.getTypeName();
                if (typeName.equalsIgnoreCase("Ethernet") || typeName.equalsIgnoreCase("ETH")) {
                    isEth = true;
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                    isWifi = true;
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    isMobile = true;
                }
            }

            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return wlanAddress;
            }

            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses();

                while (enumIpAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    // Loopback and IPv6 addresses are skipped. Each eligible address overwrites
                    // wlanAddress before the name check.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        wlanAddress = inetAddress.getHostAddress();
                        String name = intf.getDisplayName();
                        if (isEth) {
                            if (name.equals("eth0")) {
                                return wlanAddress;
                            }
                        } else if (isWifi) {
                            if (name.equals("wlan0")) {
                                return wlanAddress;
                            }
                        } else if (isMobile) {
                            return wlanAddress;
                        }
                        // only the first IPv4 address of each interface is considered
                        break;
                    }
                }
            }

            // Nothing matched the active type. The result is the first IPv4 address of the last
            // interface that had one, or "" if no interface had one.
            return wlanAddress;
        } catch (Exception exception) {
            LeLog.w(TAG, exception);
            return wlanAddress;
        }
    }

    /**
     * 获得wifi的ip地址
     *
     * @param context The context to use
     */
    public static String getWifiIPAddress(Context context) {
        String wlanAddress = "";

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return "";
            }

            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses();

                while (enumIpAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        wlanAddress = inetAddress.getHostAddress();
                        String name = intf.getDisplayName();
                        // Only the interface named wlan0 counts. Addresses from other interfaces
                        // are read but discarded, so without wlan0 the result is "".
                        if (name.equals("wlan0")) {
                            return wlanAddress;
                        }
                        // only the first IPv4 address of each interface is considered
                        break;
                    }
                }
            }

            return "";
        } catch (Exception exception) {
            LeLog.w(TAG, exception);
            return "";
        }
    }

    public static String getProperty(String property) {
        String ret = "";
        String cmd = "getprop " + property;
        Process process = null;
        InputStream stream = null;
        InputStreamReader streamReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            // Runs getprop and keeps only the first output line, trimmed. The result is "" when
            // there is no output or when exec or the read fails.
            process = Runtime.getRuntime().exec(cmd);
            stream = process.getInputStream();
            streamReader = new InputStreamReader(stream);
            lineNumberReader = new LineNumberReader(streamReader);
            String line = lineNumberReader.readLine();
            if (line != null) {
                ret = line.trim();
            }
            destroyProcess(process);
        } catch (Exception ex) {
            LeLog.w(TAG, "getProperty ex " + ex.getClass().getSimpleName());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }

            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }

            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }

        }

        return ret;
    }

    public static void destroyProcess(Process p) {
        if (p != null) {
            try {
                // exitValue throws while the process is still running, and that exception is what
                // triggers destroy. A process that has already exited is left alone. Every failure
                // is swallowed.
                p.exitValue();
            } catch (Exception e) {
                if (p != null) {
                    try {
                        p.destroy();
                    } catch (Exception destroyException) {
                    } catch (Error destroyError) {
                    }
                }
            } catch (Error exitError) {
            }
        }
    }

    public static InetAddress getDeviceIpAddress(Context context) {
        InetAddress ipAddress = null;
        Context ctx;
        // Any context other than an Application is swapped for the application context before the
        // Wi-Fi service is requested.
        if (!(context instanceof Application)) {
            ctx = context.getApplicationContext();
        } else {
            ctx = context;
        }
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            int tempIpAddress = wifiManager.getConnectionInfo().getIpAddress();
            // The Wi-Fi IP arrives as an int with the first octet in the lowest byte, so the bytes
            // are unpacked low to high. Example: 0x0701A8C0 becomes C0 A8 01 07, which is
            // 192.168.1.7. The method returns null if any step throws.
            byte[] bytesAddress = new byte[]{(byte) (tempIpAddress & 255), (byte) (tempIpAddress >> 8 & 255), (byte) (tempIpAddress >> 16 & 255), (byte) (tempIpAddress >> 24 & 255)};
            ipAddress = InetAddress.getByAddress(bytesAddress);
        } catch (Exception exception) {
            LeLog.w(TAG, String.format("getDeviceIpAddress Error: %s", new Object[]{exception.getMessage()}));
        }

        return ipAddress;
    }

    public static int getNumCores() {
        // Defaults to 1 when listing fails or returns null. An empty listing yields 0.
        int result = 1;
        LeLog.i(TAG, "getNumCores");

        try {
            File[] cpuFiles = (new File("/sys/devices/system/cpu/")).listFiles(new CpuFilter());
            if (cpuFiles != null) {
                result = cpuFiles.length;
            }
        } catch (Exception exception) {
            LeLog.w(TAG, exception);
        }

        return result;
    }

    public static String getCPUSerial() {
        String serial = "";
        String cmd = "cat /proc/cpuinfo";
        InputStream stream = null;
        InputStreamReader streamReader = null;
        LineNumberReader lineNumberReader = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(cmd);
            stream = process.getInputStream();
            streamReader = new InputStreamReader(stream);
            lineNumberReader = new LineNumberReader(streamReader);

            String info;
            // Reads at most 99 lines of /proc/cpuinfo. The first line containing "Serial" supplies
            // the text after its first colon, trimmed. If that line has no colon, indexOf returns
            // -1 and the whole trimmed line is used.
            for (int firstIndex = 1; firstIndex < 100; ++firstIndex) {
                info = lineNumberReader.readLine();
                if (info == null) {
                    break;
                }

                int indexSerial = info.indexOf("Serial");
                if (indexSerial > -1) {
                    int indexColon = info.indexOf(":");
                    String line = info.substring(indexColon + 1, info.length());
                    serial = line.trim();
                    break;
                }
            }

            destroyProcess(process);
        } catch (Exception ex) {
            LeLog.w(TAG, "getCPUSerial  ex " + ex.getClass().getSimpleName());
            serial = "";
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }

            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }

            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
        }

        return serial;
    }

    /**
     * 获取蓝牙名称
     */
    public static String getBluetoothName() {
        String bluetoothName;
        try {
            // Any exception, including one from a missing adapter, falls back to the manufacturer
            // and model joined by a space.
            bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
            bluetoothName = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return bluetoothName;
    }

    public static void clearPermissionDidCach(Context context) {
        LeLog.i(TAG, "clearPermissionDidCach");
        // Clears both the memory cache and the stored value, so the next getPermissionDid call
        // recomputes the id from an interface.
        sPermissionId = "";
        Preference.getInstance(context).setPermissionDid(sPermissionId);
    }

    public static String getPermissionDid(Context context, int type) {
        LeLog.i(TAG, "getPermissionDid: " + type);
        String macSerial;
        if (!TextUtils.isEmpty(sPermissionId)) {
            macSerial = sPermissionId;
        } else {
            // The type matters only when both caches are empty. A newly computed id is saved to
            // the preference but not to sPermissionId, so the next call reloads it from storage.
            sPermissionId = Preference.getInstance(context).getPermissionDid();
            if (!TextUtils.isEmpty(sPermissionId)) {
                macSerial = sPermissionId;
            } else {
                macSerial = "";
                switch (type) {
                    case DID_TYPE_DEFAULT:
                    case DID_TYPE_WIFI:
                        macSerial = getMac("wlan0");
                        break;
                    case DID_TYPE_ETHERNET:
                        // The ETHERNET case runs on into the CPUID and OPTION labels, which hold
                        // no statements, so macSerial keeps the eth0 value.
                        macSerial = getMac("eth0");
                    case DID_TYPE_CPUID:
                    case DID_TYPE_OPTION:
                }

                // Only a real MAC is stored. Empty, invalid or fake results are returned but not
                // persisted, so later calls try again.
                if (!TextUtils.isEmpty(macSerial) && !macSerial.equalsIgnoreCase(INVALID_MAC) && !macSerial.equalsIgnoreCase(FAKE_MAC)) {
                    Preference.getInstance(context).setPermissionDid(macSerial);
                }
            }
        }

        return macSerial;
    }

    public static String getMacByFile(String macPath) {
        LeLog.i(TAG, "getMacByFile macPath: " + macPath);
        File macFile = new File(macPath);
        String macSerial = null;
        // Returns null, not an empty string, when the file is missing, unreadable or empty.
        // Otherwise it returns the trimmed first line.
        if (macFile.exists()) {
            try {
                FileReader fileReader = new FileReader(macPath);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                macSerial = bufferedReader.readLine();
                if (macSerial != null) {
                    macSerial = macSerial.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macSerial;
    }

    /**
     * 获取mac地址
     */
    public static String getMac(String type) {
        LeLog.i(TAG, "getMac type: " + type);
        String macSerial = "";
        // Sources are tried in order: a shell cat of the sysfs address file, then getMacAddr, then
        // a direct read of the same file. Each later source runs only when the earlier result is
        // empty or exactly equals INVALID_MAC, case-sensitively. The result can therefore be
        // FAKE_MAC from getMacAddr, and it can be null.
        String cmd = "cat /sys/class/net/" + type + "/address";
        InputStream stream = null;
        InputStreamReader streamReader = null;
        LineNumberReader lineNumberReader = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(cmd);
            stream = process.getInputStream();
            streamReader = new InputStreamReader(stream);
            lineNumberReader = new LineNumberReader(streamReader);
            String line = "";
            // The loop stops at the first line read, so at most one line of the output is used.
            while (line != null) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    macSerial = line.trim();
                    break;
                }
            }
            destroyProcess(process);
        } catch (Exception ex) {
            LeLog.w(TAG, "getMac  ex " + ex.getClass().getSimpleName());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
        }
        LeLog.i(TAG, "getMac macSerial:" + macSerial);
        if (TextUtils.isEmpty(macSerial) || INVALID_MAC.equals(macSerial)) {
            macSerial = getMacAddr(type);
        }
        if (TextUtils.isEmpty(macSerial) || INVALID_MAC.equals(macSerial)) {
            String macFilePath = "/sys/class/net/" + type + "/address";
            macSerial = getMacByFile(macFilePath);
        }
        LeLog.w(TAG, "getMac return macSerial:" + macSerial);
        return macSerial;
    }
}
