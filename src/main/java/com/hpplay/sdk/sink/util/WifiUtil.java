/*
 * Wi-Fi helpers for nearby networks and channel numbers. getWifiList wraps the WifiManager's
 * latest scan results in WifiBean objects, in scan order. It skips entries with an empty SSID and
 * keeps only the first entry for each SSID and capabilities pair. getChannelByFrequency maps an
 * exact center frequency in MHz to its channel through a fixed table, and returns -1 with a log
 * line for anything not listed. getWifiList catches every exception and returns what it collected.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiUtil {

    private static final String TAG = "WifiUtil";

    /**
     * getScanResults reads the last completed scan and does not start a new one, so the list can
     * be empty or stale.
     */
    public static List<WifiBean> getWifiList(Context context) {
        List<WifiBean> wifiList = new ArrayList<>();
        // A failure anywhere, including a null context or WifiManager, is caught below and returns
        // the entries added up to that point.
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                Map wifiMaps = new HashMap();
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    if (scanResult.SSID.isEmpty()) {
                        continue;
                    }
                    // For example, two access points named "Home" with "[WPA2-PSK-CCMP][ESS]"
                    // share one key and give one entry, while a "Home" with different capabilities
                    // gets its own entry.
                    final String key = scanResult.SSID + " " + scanResult.capabilities;
                    if (!wifiMaps.containsKey(key)) {
                        wifiMaps.put(key, i);
                        wifiList.add(new WifiBean(scanResult));
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return wifiList;
    }

    /**
     * Matches exact frequencies only: 2437 gives 6, 5180 gives 36, and 2440, between two channels,
     * gives -1.
     */
    public static int getChannelByFrequency(int frequency) {
        int channel;
        switch (frequency) {
            // From 2412 to 2472 the channels sit 5 MHz apart, so channel = (frequency - 2407) / 5;
            // for example, 2437 - 2407 = 30 and 30 / 5 = 6. 2484 is off that spacing and is listed
            // as 14.
            case 2412:
                channel = 1;
                break;
            case 2417:
                channel = 2;
                break;
            case 2422:
                channel = 3;
                break;
            case 2427:
                channel = 4;
                break;
            case 2432:
                channel = 5;
                break;
            case 2437:
                channel = 6;
                break;
            case 2442:
            // Fall-through pairs give one number in two bands: 5035 follows (frequency - 5000) / 5
            // = 7, the same value as 2442.
            case 5035:
                channel = 7;
                break;
            case 2447:
            case 5040:
                channel = 8;
                break;
            case 2452:
            case 5045:
                channel = 9;
                break;
            case 2457:
                channel = 10;
                break;
            case 2462:
            case 5055:
                channel = 11;
                break;
            case 2467:
            case 5060:
                channel = 12;
                break;
            case 2472:
                channel = 13;
                break;
            case 2484:
                channel = 14;
                break;
            // These entries follow (frequency - 4000) / 5; for example, 4915 gives 915 / 5 = 183,
            // and 4980 gives 196.
            case 4915:
                channel = 183;
                break;
            case 4920:
                channel = 184;
                break;
            case 4925:
                channel = 185;
                break;
            case 4935:
                channel = 187;
                break;
            case 4940:
                channel = 188;
                break;
            case 4945:
                channel = 189;
                break;
            case 4960:
                channel = 192;
                break;
            case 4980:
                channel = 196;
                break;
            // 5080 and every entry from 5170 to 5825 follow (frequency - 5000) / 5; for example,
            // 5745 gives 745 / 5 = 149.
            case 5080:
                channel = 16;
                break;
            case 5170:
                channel = 34;
                break;
            case 5180:
                channel = 36;
                break;
            case 5190:
                channel = 38;
                break;
            case 5200:
                channel = 40;
                break;
            case 5210:
                channel = 42;
                break;
            case 5220:
                channel = 44;
                break;
            case 5230:
                channel = 46;
                break;
            case 5240:
                channel = 48;
                break;
            case 5260:
                channel = 52;
                break;
            case 5280:
                channel = 56;
                break;
            case 5300:
                channel = 60;
                break;
            case 5320:
                channel = 64;
                break;
            case 5500:
                channel = 100;
                break;
            case 5520:
                channel = 104;
                break;
            case 5540:
                channel = 108;
                break;
            case 5560:
                channel = 112;
                break;
            case 5580:
                channel = 116;
                break;
            case 5600:
                channel = 120;
                break;
            case 5620:
                channel = 124;
                break;
            case 5640:
                channel = 128;
                break;
            case 5660:
                channel = 132;
                break;
            case 5680:
                channel = 136;
                break;
            case 5700:
                channel = 140;
                break;
            case 5745:
                channel = 149;
                break;
            case 5765:
                channel = 153;
                break;
            case 5785:
                channel = 157;
                break;
            case 5805:
                channel = 161;
                break;
            case 5825:
                channel = 165;
                break;
            // Any frequency not listed ends up here, such as 0, an off-center value or anything
            // above 5825.
            default:
                channel = -1;
                break;
        }
        // Only misses are logged, and the message shows the frequency and the -1 result.
        if (channel == -1) {
            SinkLog.i(TAG, "getChannelByFrequency failed: " + " " + frequency + "/" + channel);
        }
        return channel;
    }
}
