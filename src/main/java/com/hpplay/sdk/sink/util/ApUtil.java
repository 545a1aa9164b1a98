/*
 * Reports the sink's network name, a numeric network type and the Wi-Fi BSSID. Each lookup first
 * checks the server-supplied NetworkBean cached by refresh(). When that field is empty or not
 * positive, it queries ConnectivityManager and WifiManager instead. Hotspot state, hotspot
 * configuration and the 5 GHz flag come from hidden framework methods reached by reflection.
 * Failures are logged and turned into a fallback value rather than thrown. networkBean changes
 * only in refresh(), so refresh() must run again after Session's serverConfig changes.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ApUtil {

    private static final String LOG_TAG = "NetWork";
    /**
     * Shared override for every lookup; null means there was no server config at the last
     * refresh(), so all values come from the system.
     */
    private static NetworkBean networkBean = null;

    /**
     * Replaces the override on each call; clearing it when serverConfig is absent stops old server
     * values from outliving their config.
     */
    public static void refresh() {
        if (Session.getInstance().serverConfig != null) {
            networkBean = Session.getInstance().serverConfig.onConfigNet();
        } else {
            networkBean = null;
        }
    }

    public static NetworkBean getNetworkBean() {
        return networkBean;
    }

    /**
     * A non-empty netName override wins. Otherwise the wired label is the default, replaced by the
     * Wi-Fi SSID when connected over Wi-Fi with a readable SSID, or by the hotspot SSID or error
     * label when nothing is connected. Example: an active "MOBILE" or "Ethernet" connection
     * matches no replacing branch and returns the wired label.
     */
    public static String getNetworkName(Context context) {
        if (networkBean != null) {
            SinkLog.i(LOG_TAG, "getNetWorkName sNetWorkBean " + networkBean.netName);
            if (!TextUtils.isEmpty(networkBean.netName)) return networkBean.netName;
        }
        String name = Resource.getString("key_wired_net");
        String errName = Resource.getString("key_net_error");
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                String type = info.getTypeName();
                if (!type.equalsIgnoreCase("Ethernet")) {
                    if (type.equalsIgnoreCase("WIFI")) {
                        String ssid = getWifiSsid(context);
                        // An SSID containing "unknown" or "0x" is treated as unreadable, so the
                        // wired label stays.
                        if (!ssid.contains("unknown") && !ssid.contains("0x")) {
                            name = ssid;
                        }
                    }
                }
            } else {
                // With no active connection the device may be hosting a hotspot; getWifiApSsid
                // gives "" when it is not, which becomes the error label.
                name = getWifiApSsid(context);
                if (TextUtils.isEmpty(name)) {
                    name = errName;
                }
            }
        } catch (Exception e) {
            // Any failure here, including a missing system service, yields the error label rather
            // than the wired default.
            SinkLog.w(LOG_TAG, e);
            name = errName;
        }
        return name;
    }

    /**
     * Returns "" unless the hotspot is enabled; the SSID from the hidden getWifiApConfiguration
     * keeps any quotes, unlike getWifiSsid, and a null configuration throws inside the try and
     * leaves "".
     */
    private static String getWifiApSsid(Context context) {
        String name = "";
        if (isWifiApEnabled(context)) {
            try {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                Method method = manager.getClass().getDeclaredMethod("getWifiApConfiguration");
                WifiConfiguration config = (WifiConfiguration) method.invoke(manager);
                name = config.SSID;
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        return name;
    }

    /**
     * Alias of getNetworkName; the next four methods are likewise aliases, so they share the same
     * override and fallback rules.
     */
    public static String getSsid(Context context) {
        return getNetworkName(context);
    }

    public static boolean isApEnabled(Context context) {
        return isWifiApEnabled(context);
    }

    public static boolean isWifiApOpen(Context context) {
        return isWifiApEnabled(context);
    }

    public static int getNetworkType(Context context) {
        return getNetType(context);
    }

    public static int getWifiType(Context context) {
        return getNetType(context);
    }

    /**
     * Compares the hidden getWifiApState result with the WIFI_AP_STATE_ENABLED value read by
     * reflection, so no numeric state is hard-coded; any reflection failure reports false.
     */
    public static boolean isWifiApEnabled(Context context) {
        boolean result = false;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            int state = (int) method.invoke(manager);
            Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int current = (int) field.get(manager);
            result = state == current;
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
        return result;
    }

    // 0: not connected, 1: 2.4G wifi, 2: 5G wifi, 3: wired or other, 4: hotspot
    public static int getNetType(Context context) {
        // The override is used only when netType is positive, so a server value of 0 or below
        // falls through to detection.
        if (networkBean != null) {
            SinkLog.i(LOG_TAG, "getNetType sNetWorkBean " + networkBean.netType);
            if (networkBean.netType > 0) return networkBean.netType;
        }
        int type = 0;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                String netType = info.getTypeName();
                if (netType.equalsIgnoreCase("Ethernet")) {
                    type = 3;
                } else if (netType.equalsIgnoreCase("WIFI")) {
                    String ssid = getWifiSsid(context);
                    // A connected Wi-Fi link with an unreadable SSID is reported as 3, not 0.
                    if (ssid.contains("unknown") || ssid.contains("0x")) {
                        type = 3;
                    } else {
                        // Only a band of 0 maps to 1; any other value, including -1 when
                        // WifiManager is missing, gives 2.
                        int flag = getWifiFrequencyBand(context);
                        if (flag == 0) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                    }
                } else {
                    // A connected network that is neither Ethernet nor Wi-Fi counts as hotspot 4
                    // when this device's hotspot SSID is readable, else 3.
                    String ssid = getWifiApSsid(context);
                    if (!TextUtils.isEmpty(ssid)) {
                        type = 4;
                    } else {
                        type = 3;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions report 0, the same as having no connection.
            SinkLog.w(LOG_TAG, e);
            type = 0;
        }
        return type;
    }

    // 返回值0表示当前Wifi为2.4G，返回值1表示当前Wifi为5G，-1 表示无WifiManager
    private static int getWifiFrequencyBand(Context context) {
        int frequencyBand = -1;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return frequencyBand;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // is5GHz is a hidden WifiInfo method looked up by reflection from API 21. On older
        // releases, or when the lookup or call fails, the band comes from scan results instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Method is5GHzMethod = Class.forName(WifiInfo.class.getName()).getDeclaredMethod("is5GHz");
                boolean isWifiInfo5GHz = (boolean) is5GHzMethod.invoke(wifiInfo);
                SinkLog.i(LOG_TAG, "true 5G");
                frequencyBand = isWifiInfo5GHz ? 1 : 0;
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
                SinkLog.i(LOG_TAG, "exception " + e.toString());
                frequencyBand = getWifiBandFromScan(context);
            }
        } else {
            //从扫描获取wifi频段
            frequencyBand = getWifiBandFromScan(context);
        }
        return frequencyBand;
    }

    //返回值0表示当前Wifi为2.4G，返回值1表示当前Wifi为5G
    private static int getWifiBandFromScan(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        int nHz = 0;
        try {
            String ssid = wifiInfo.getSSID();
            // The SSID is expected to carry one wrapping character at each end, so "\"Home\""
            // becomes Home for comparison with ScanResult.SSID. An SSID of two characters or fewer
            // skips the scan and gives 0.
            if (ssid != null && ssid.length() > 2) {
                String ssidTemp = ssid.substring(1, ssid.length() - 1);
                List<ScanResult> wifiList = manager.getScanResults();
                // The first matching entry between 4900 and 5900 MHz returns 1 at once; 5180
                // returns 1 while 2437 keeps scanning. No match, an empty list or an exception
                // gives 0.
                for (ScanResult result : wifiList) {
                    if (result.SSID.equals(ssidTemp)) {
                        int nTmpHz = result.frequency;
                        if (nTmpHz > 4900 && nTmpHz < 5900) {
                            return 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
        return nHz;
    }

    /**
     * Never returns null: it gives "" when WifiManager or the SSID is missing, which lets callers
     * call contains on the result directly.
     */
    private static String getWifiSsid(Context context) {
        String name = "";
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return name;
        }
        WifiInfo info = manager.getConnectionInfo();
        if (info != null && !TextUtils.isEmpty(info.getSSID())) {
            name = info.getSSID();
            // 注意这里如果获取到的名称有 " 双引号 需要替换掉
            if (name.contains("\"")) {
                name = name.replace("\"", "");
            }
        }
        return name;
    }

    public static String getBssid(Context context) {
        // Uses the override BSSID when non-empty; otherwise reads the connected WifiInfo, with ""
        // on any exception such as a missing WifiManager.
        if (networkBean != null) {
            SinkLog.i(LOG_TAG, "getWifiBSSID sNetWorkBean " + networkBean.wifiBSSID);
            if (!TextUtils.isEmpty(networkBean.wifiBSSID)) return networkBean.wifiBSSID;
        }
        String bssid = "";
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            bssid = info.getBSSID();
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
            bssid = "";
        }
        return bssid;
    }
}
