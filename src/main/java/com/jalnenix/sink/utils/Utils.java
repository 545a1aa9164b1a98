/*
 * Static helpers for the sink side. They pick a local IPv4 address and build a device name from
 * its last octet, and describe the current network as a wired label, the Wi-Fi SSID or the hotspot
 * name, the hotspot name coming through reflection on WifiManager. They also format millisecond
 * durations as clock text, convert dp to pixels, compare CastInfo client IDs, list IPv4 addresses
 * and read a system property as a boolean. The methods share no state apart from the time-unit
 * fields and can be called in any order.
 */
package com.jalnenix.sink.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";

    public static String createDeviceName(Context context, String name) {
        String ip = getIP(context);
        String[] ipSplit = ip.split("\\.");
        String lastNumber = ipSplit.length > 0 ? ipSplit[ipSplit.length - 1] : ip;
        String deviceName = name + lastNumber;
        Logger.i(TAG, "createDeviceName: " + deviceName);
        return deviceName;
    }

    public static String getIP(Context context) {
        String ipAddress = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            boolean isEthernet = false;
            boolean isWIFI = false;
            // With no connected active network both flags stay false, so no interface name ever
            // triggers an early return.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                String typeName = activeNetInfo.getTypeName();
                if (typeName.equalsIgnoreCase("Ethernet")) {
                    isEthernet = true;
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                    isWIFI = true;
                }
            }
            Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces();
            // No interfaces at all means no address, reported as an empty string.
            if (enNetI == null) {
                return "";
            }
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only the first non-loopback IPv4 address of each interface is looked at,
                    // because both branches below leave the inner loop. ipAddress is overwritten
                    // per interface, so without an early return the result is the address from the
                    // last interface that has one.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        ipAddress = inetAddress.getHostAddress().toString();
                        Logger.i(TAG, "getIPAddress: " + ipAddress);
                        // An early return happens only when the active type matches the interface,
                        // Ethernet with eth0 or Wi-Fi with wlan0. Any other pairing keeps
                        // scanning.
                        if (isEthernet) {
                            if (netI.getDisplayName().equals("eth0")) {
                                return ipAddress;
                            }
                            break;
                        } else if (isWIFI && netI.getDisplayName().equals("wlan0")) {
                            return ipAddress;
                        }
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            // If enumeration fails partway, whatever address was found so far is returned.
            Logger.w(TAG, ex);
        }
        return ipAddress;
    }


    /**
     * 获取本机网络名称
     *
     * @return 网络名称
     */
    public static String getNetWorkName(Context context) {
        String ssid = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A connected Ethernet network, or any other connected type that is not Wi-Fi, is
            // reported with the wired label. With no connected network the hotspot name is tried,
            // and the error label is used when that is empty.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                String typeName = activeNetInfo.getTypeName();
                if (typeName.equalsIgnoreCase("Ethernet")) {
                    ssid = "有线网络";
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                    ssid = getWifiSSID(context);
                    // An SSID containing "unknown" or "0x" is replaced by the wired label. If
                    // getWifiSSID returns null, contains throws and the catch below turns the
                    // result into the error label.
                    if (ssid.contains("unknown") || ssid.contains("0x")) {
                        ssid = "有线网络";
                    }
                } else {
                    ssid = "有线网络";
                }
            } else {
                ssid = getAPName(context);
                if (TextUtils.isEmpty(ssid)) {
                    return "网络错误";
                }
            }
        } catch (Exception ex) {
            Logger.w(TAG, ex);
            ssid = "网络错误";
        }
        return ssid;
    }

    /**
     * 获取热点名称
     *
     * @param context 上下文
     * @return 当前WIFI热点名
     */
    private static String getAPName(Context context) {
        // The hotspot configuration is read only while the hotspot is reported enabled, so a
        // closed hotspot gives an empty name without reflection.
        if (!isWifiApOpen(context)) {
            return "";
        }
        try {
            WifiManager localWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getWifiApConfiguration is looked up by name on the manager's class and invoked
            // reflectively. Any failure, such as a missing method or a null configuration, is
            // logged and yields "".
            Method localMethod = localWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            //返回当前的wifi的热点
            WifiConfiguration localWifiConfiguration = (WifiConfiguration) localMethod.invoke(localWifiManager);
            return localWifiConfiguration.SSID;
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
        return "";
    }

    /**
     * 检测热点是否开启
     *
     * @param context 上下文
     * @return 热点是否开启
     */
    public static boolean isWifiApOpen(Context context) {
        try {
            WifiManager localWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method localMethod = localWifiManager.getClass().getDeclaredMethod("getWifiApState");
            // The reflected state is compared with the manager's own WIFI_AP_STATE_ENABLED field,
            // read the same way, so no numeric constant is written here. Any reflection failure
            // counts as closed.
            int state = (Integer) localMethod.invoke(localWifiManager);
            Field field = localWifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int value = (Integer) field.get(localWifiManager);
            if (state == value) {
                return true;
            } else {
                return false;
            }
        } catch (Exception localException) {
            Logger.w(TAG, localException);
        }
        return false;
    }

    /**
     * 根据WifiManager 获取SSID名称
     *
     * @return Wifi ssid
     */
    private static String getWifiSSID(Context context) {
        String name = null;
        WifiInfo info;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        info = manager.getConnectionInfo();
        // An empty SSID gives null, not "", so callers must handle null.
        if (TextUtils.isEmpty(info.getSSID())) {
            return null;
        }
        name = info.getSSID();
        // The SSID is returned wrapped in double quotes, and the quotes are stripped, e.g.
        // "\"Home\"" becomes "Home".
        if (name.contains("\"")) {
            name = name.replace("\"", "");
        }
        return name;
    }

    /**
     * Unit sizes in milliseconds, used by getVideoTimeStr to split a duration into hours, minutes
     * and seconds.
     */
    public static int HOUR = 60 * 60 * 1000;
    public static int MINUTE = 60 * 1000;
    public static int SECOND = 1000;

    /**
     * 3,725,000 ms gives hour 1, minute 2, second 5, so "01:02:05". 65,000 ms gives "01:05",
     * because the hour part is dropped at zero. Hours of 10 or more are not padded, and zero or
     * negative input gives "00:00".
     */
    public static String getVideoTimeStr(long time) {
        if (time <= 0) {
            return "00:00";
        }
        int duration = (int) time;
        int hour = duration / HOUR;
        int minute = duration % HOUR / MINUTE;
        int second = duration % HOUR % MINUTE / SECOND;
        String hourStr = String.valueOf(hour);
        if (hour > 0 && hour < 10) {
            hourStr = "0" + hourStr;
        }
        String minuteStr = String.valueOf(minute);
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }
        String secondStr = String.valueOf(second);
        if (second < 10) {
            secondStr = "0" + secondStr;
        }
        String timeStr;
        if (hour > 0) {
            timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
        } else {
            timeStr = minuteStr + ":" + secondStr;
        }
        return timeStr;
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 11 dp at density 1.5 is
        // 16.5 + 0.5 = 17.
        return (int) (dpValue * density + 0.5f);
    }

    public static boolean isSameDevice(CastInfo info, CastInfo other) {
        // Only a non-empty client ID on the first info can match, so two infos with empty or null
        // IDs are never the same device.
        if (!TextUtils.isEmpty(info.clientID) && TextUtils.equals(info.clientID, other.clientID)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike getIP, every non-loopback IPv4 address of every interface is collected, in
     * enumeration order. If enumeration fails, the addresses gathered so far are returned.
     */
    public static List<String> getLocalIpAddr() {
        List<String> ipAddrList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ipAddr = inetAddress.getHostAddress().toString();
                        ipAddrList.add(ipAddr);
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ipAddrList;
    }

    public static boolean readProp(String prop) {
        String line = null;
        try {
            // Runs the getprop shell command and reads only the first output line. The result is
            // true only when that line is "true" in any case; a null or other line gives false, as
            // does an IOException.
            Process process = Runtime.getRuntime().exec("getprop " + prop);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            line = input.readLine();
            Logger.i(TAG, "readProp, prop:" + prop + ", " + line);
            return Boolean.parseBoolean(line);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
