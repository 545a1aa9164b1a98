/*
 * Finds the device's local IPv4 address for the network path judged active: Ethernet, Wi-Fi or a
 * soft access point. getIPAddress first asks getActiveNetTypes which paths are up, then returns
 * the cached address for the highest-ranked type. It fills that cache through updateIPAddress only
 * when the cached value is empty. updateIPAddress walks the network interfaces, falls back to
 * parsing ifconfig output when none can be listed, and derives the access-point address from the
 * interfaces that remain. The fields ethIp, wlanIp, apIp and activeTypes carry results between
 * calls, and the static apIpType is rewritten on every type lookup.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPManager {

    /**
     * These numeric values act as a ranking, because getIPAddress sorts the active types in
     * descending order and serves the largest one.
     */
    public static final int TYPE_ETH0 = 1;
    public static final int TYPE_WLAN0 = 2;
    private static final String LOG_TAG = "IPManager";
    // 系统ap模式下默认IP
    private static final String AP_DEFAULT_IP = "192.168.43.1";
    /**
     * 0   ap 低于 eth0 小于 wlan0
     * 4   ap 高于 wlan0 高于 eth0
     */
    public static int apIpType = 0;
    /**
     * In the descending sort, TYPE_DEFAULT_AP (0) falls below both ETH0 and WLAN0, while
     * TYPE_PREFER_AP (4) rises above them. Which of the two goes into the list therefore decides
     * whether the AP address wins.
     */
    public static final int TYPE_DEFAULT_AP = 0;
    public static final int TYPE_PREFER_AP = 4;
    /**
     * Holds the list from the latest getActiveNetTypes call, which the ifconfig fallback in
     * updateIPAddress reads. It is null until the first lookup.
     */
    private List<Integer> activeTypes;
    /**
     * Each cached address starts as "" and becomes null after the interface-less fallback clears
     * it. TextUtils.isEmpty treats both as empty, so either one triggers a refresh.
     */
    private String ethIp = "";
    private String wlanIp = "";
    private String apIp = "";


    /**
     * Returns null when no type is active. Example: with Wi-Fi connected and the AP on in prefer
     * mode, the list [2,4] sorts to [4,2] and apIp is returned. Without prefer mode, [2,0] sorts
     * to [2,0] and wlanIp is returned. A mobile-only connection yields an empty list and so null.
     */
    public String getIPAddress(Context context) {
        List<Integer> types = getActiveNetTypes(context);
        if (types == null || types.isEmpty()) {
            return null;
        }
        //先按类型排序
        Collections.sort(types, Collections.reverseOrder());
        SinkLog.i(LOG_TAG, "getIPAddress " + typeToString(types.get(0)));
        switch (types.get(0)) {
            case IPManager.TYPE_ETH0:
                // A non-empty cached value is returned as is, even if the interface address has
                // since changed. Only refreshIP forces a new read.
                if (TextUtils.isEmpty(ethIp)) {
                    updateIPAddress(context, IPManager.TYPE_ETH0);
                }
                return ethIp;
            case IPManager.TYPE_WLAN0:
                if (TextUtils.isEmpty(wlanIp)) {
                    updateIPAddress(context, IPManager.TYPE_WLAN0);
                }
                return wlanIp;
            case IPManager.TYPE_DEFAULT_AP:
            case IPManager.TYPE_PREFER_AP:
                if (TextUtils.isEmpty(apIp)) {
                    // Passing -1 reads every interface. apIp is only assigned when the AP is
                    // enabled, so it can still be empty afterwards.
                    updateIPAddress(context, -1);
                }
                return apIp;
        }
        return null;
    }

    /**
     * Counts only Ethernet, Wi-Fi or an enabled AP, so a mobile-only connection gives false. Like
     * getIPAddress, it also rewrites apIpType and activeTypes.
     */
    public boolean hasActiveNetwork(Context context) {
        List<Integer> types = getActiveNetTypes(context);
        if (types == null || types.isEmpty()) {
            return false;
        }
        return true;
    }

    private String typeToString(int type) {
        String result;
        switch (type) {
            case 0:
                result = "DEFAULT_IP_AP";
                break;
            case 1:
                result = "IP_ETH0";
                break;
            case 2:
                result = "IP_WLAN0";
                break;
            case 4:
                result = "PREFER_IP_AP";
                break;
            default:
                result = "" + type;
                break;
        }
        return result;
    }


    /**
     * Re-reads all interfaces. The per-type first-address fallback in updateIPAddress does not run
     * for -1.
     */
    public void refreshIP(Context context) {
        updateIPAddress(context, -1);
    }

    /**
     * @param context
     * @param type    -1 更新所有IP  IPManager.TYPE_ETH0 更新eth0  IPManager.TYPE_WLAN0 更新wlan0
     */
    private void updateIPAddress(Context context, int type) {
        // Collects interface display name to IPv4 address. If a name has several addresses, the
        // last one listed overwrites the earlier ones.
        Map<String, String> ips = new HashMap<>();
        try {
            Enumeration<NetworkInterface> enNetI = null;
            try {
                enNetI = NetworkInterface.getNetworkInterfaces();
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
            // A null or empty interface list sends control to the ifconfig fallback in the else
            // branch.
            if (enNetI != null && enNetI.hasMoreElements()) {
                while (enNetI.hasMoreElements()) {
                    NetworkInterface netI = enNetI.nextElement();
                    Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // Loopback and non-IPv4 addresses are skipped, so IPv6 addresses never
                        // reach the map or the cached fields.
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                String ip = inetAddress.getHostAddress();
                                String netName = netI.getDisplayName();
                                SinkLog.i(LOG_TAG, "updateIPAddress getIPAddress: " + ip + " name:" + netName);
                                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(netName)) {
                                    ips.put(netName, ip);
                                    // usbnet0 also counts as Ethernet. On this path the fields are
                                    // only overwritten, never cleared, so a value from an earlier
                                    // call stays when the interface no longer reports an address.
                                    if (netName.equals("eth0") || netName.equals("usbnet0")) {
                                        ethIp = ip;
                                    }
                                    if (netName.equals("wlan0")) {
                                        wlanIp = ip;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Clears all three caches and then queries ifconfig only for the types in the last
                // activeTypes. It returns before the AP step, so apIp stays null on this path.
                ethIp = null;
                wlanIp = null;
                apIp = null;
                SinkLog.i(LOG_TAG, "updateIPAddress invalid NetworkInterface");
                if (activeTypes != null && activeTypes.contains(IPManager.TYPE_WLAN0)) {
                    String ip = getIpByCommand("wlan0");
                    if (!TextUtils.isEmpty(ip)) {
                        wlanIp = ip;
                    }
                }
                if (activeTypes != null && activeTypes.contains((IPManager.TYPE_ETH0))) {
                    String ip = getIpByCommand("eth0");
                    if (!TextUtils.isEmpty(ip)) {
                        ethIp = ip;
                    }
                }
                return;
            }
        } catch (Exception e) {
            // An exception partway through the walk keeps the entries collected so far, and
            // control still reaches the AP step below.
            SinkLog.w(LOG_TAG, e);
        }

        if (ApUtil.isApEnabled(context)) {// 开启AP热点时确定AP IP
            String backIP = "";
            try {
                // A mapped value equal to AP_DEFAULT_IP wins at once and returns, which also skips
                // the per-type fallback below. Otherwise the last key other than eth0 or wlan0 in
                // HashMap iteration order becomes backIP, and usbnet0 can be that key.
                for (String key : ips.keySet()) {
                    if (AP_DEFAULT_IP.equals(ips.get(key))) {
                        SinkLog.i(LOG_TAG, "updateIPAddress get ap ip form map");
                        apIp = AP_DEFAULT_IP;
                        return;
                    } else if (!"eth0".equals(key) && !"wlan0".equals(key)) {
                        backIP = ips.get(key);
                        SinkLog.i(LOG_TAG, "updateIPAddress backIP key:" + key + " value:" + backIP);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
            // TPV设备始终使用默认AP IP
            if (TextUtils.isEmpty(backIP) || "TPV".equals(Build.MANUFACTURER)) {
                // The default is used when no candidate interface was found.
                SinkLog.i(LOG_TAG, "updateIPAddress use default ap ip");
                apIp = AP_DEFAULT_IP;
            } else {
                apIp = backIP;
                SinkLog.i(LOG_TAG, "updateIPAddress use back ip " + backIP);
            }
        }
        // If the requested type still has no address, the first map entry is used, whatever
        // interface it came from. A type of -1 matches no case and changes nothing here.
        switch (type) {
            case IPManager.TYPE_ETH0:
                if (TextUtils.isEmpty(ethIp) && ips.size() > 0) {
                    ethIp = getFirstIP(ips);
                }
                break;
            case IPManager.TYPE_WLAN0:
                if (TextUtils.isEmpty(wlanIp) && ips.size() > 0) {
                    wlanIp = getFirstIP(ips);
                }
                break;
        }
    }

    /**
     * Returns "" for a null or empty map. Otherwise it returns the value of the first key in the
     * HashMap's iteration order, which need not be the order in which the interfaces were listed.
     */
    private String getFirstIP(Map<String, String> ips) {
        String ip = "";
        try {
            if (ips != null && ips.size() > 0) {
                Object[] keys = ips.keySet().toArray();
                if (keys == null || keys.length <= 0) {
                    return ip;
                }
                String key = keys[0].toString();
                ip = ips.get(key);
                SinkLog.w(LOG_TAG, "getFistIP use first as target ip " + key + "/" + ip);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
        return ip;
    }

    /**
     * Only the single active connection from getActiveNetworkInfo is checked, so at most one of
     * Ethernet or Wi-Fi is set. The list therefore holds at most two entries, such as [1,0].
     * Mobile is detected but never added. An exception leaves all three flags false, and only the
     * AP check still counts.
     */
    private List<Integer> getActiveNetTypes(Context context) {
        // apIpType is decided before the list is built, so the AP entry added below always
        // reflects the current preference.
        if (isPreferAP()) {
            apIpType = TYPE_PREFER_AP;
        } else {
            apIpType = TYPE_DEFAULT_AP;
        }
        boolean hasWifi = false;
        boolean hasMobile = false;
        boolean hasEth = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String type = networkInfo.getTypeName();
                SinkLog.i(LOG_TAG, "getActiveNets type: " + type);
                if (type.equalsIgnoreCase("Ethernet") || type.equalsIgnoreCase("ETH")) {
                    hasEth = true;
                } else if (type.equalsIgnoreCase("WIFI")) {
                    hasWifi = true;
                } else if (type.equalsIgnoreCase("MOBILE")) {
                    hasMobile = true;
                }
            } else {
                SinkLog.w(LOG_TAG, "getActiveNets invalid networkInfo:" + networkInfo);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
        boolean hasAp = ApUtil.isApEnabled(context);
        SinkLog.i(LOG_TAG, "getActiveNets eth0:" + hasEth + " wifi:" + hasWifi + " mobile:" + hasMobile + " ap:" + hasAp);
        List<Integer> types = new ArrayList<>();
        if (hasEth) {
            types.add(IPManager.TYPE_ETH0);
        }
        if (hasWifi) {
            types.add(IPManager.TYPE_WLAN0);
        }
        if (hasAp) {
            types.add(apIpType);
        }
        activeTypes = types;
        return types;
    }

    /**
     * A stored mode of 1 forces preference for the AP and 2 forbids it. Any other value falls back
     * to matching the device manufacturer or the session model against fixed strings.
     */
    private boolean isPreferAP() {
        boolean preferAP = false;
        switch (Preference.getInstance().getPreferApMode()) {
            case 1:
                preferAP = true;
                break;
            case 2:
                preferAP = false;
                break;
            default:
                if ("TPV".equals(Build.MANUFACTURER)) {
                    SinkLog.i(LOG_TAG, "isPreferAP fabrikam");
                    preferAP = true;
                } else if ("Q3051".equals(Session.getInstance().getModel())) {
                    SinkLog.i(LOG_TAG, "isPreferAP contoso dongle");
                    preferAP = true;
                }
                break;
        }
        return preferAP;
    }


    /**
     * Runs ifconfig for the given interface and looks for the "inet addr:" marker, or else the
     * "wlan0: ip " marker. It takes the text after the marker up to the next space. The result is
     * accepted only if every dot-separated group is digits. Otherwise, or on any failure, it
     * returns null.
     */
    private String getIpByCommand(String networkItem) {
        String IP = null;
        try {
            String result = DeviceUtils.execShellCommand("ifconfig " + networkItem);
            SinkLog.i(LOG_TAG, "getIpByCmd " + result);
            String spilt = "inet addr:";
            if (!TextUtils.isEmpty(result)) {
                if (!result.contains(spilt)) {
                    spilt = "wlan0: ip ";
                    if (!result.contains(spilt)) {
                        return IP;
                    }
                }
                int startIndex = result.indexOf(spilt);
                String rest = result.substring(startIndex + spilt.length());
                // If no space follows the marker, indexOf gives -1 and substring throws. The catch
                // below then logs it, and null is returned.
                String candidate = rest.substring(0, rest.indexOf(" "));
                if (!TextUtils.isEmpty(candidate)) {
                    String[] split = candidate.split("\\.");
                    if (split != null) {
                        for (int i = 0; i < split.length; i++) {
                            if (!TextUtils.isDigitsOnly(split[i])) {
                                return IP;
                            }
                        }
                    }
                    IP = candidate;
                }
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
        return IP;
    }

    /**
     * The order is fixed as Wi-Fi, Ethernet, then AP. Any entry may be null or "" when that
     * address was never found or was cleared.
     */
    public String[] getAllIPs() {
        return new String[]{wlanIp, ethIp, apIp};
    }
}
