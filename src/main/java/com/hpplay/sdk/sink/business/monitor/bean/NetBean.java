/*
 * Takes a Wi-Fi snapshot at construction: the current network name and band type, the scan entry
 * whose BSSID matches the connected one, and a short list of other scanned networks. Its helpers
 * rate a signal level and count scanned networks sharing a channel.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.util.WifiBean;
import com.hpplay.sdk.sink.util.ApUtil;
import com.hpplay.sdk.sink.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetBean {
    public String ssid;
    public WifiBean connectedWifi;
    public int wifiType = 0;
    public List<WifiBean> nearbyWifis = new ArrayList<>();
    private List<WifiBean> allWifis;

    public NetBean(Context context) {
        ssid = ApUtil.getNetworkName(context);
        wifiType = ApUtil.getWifiType(context);
        String bssid = null;
        // The BSSID is fetched only for wifiType 1, 2 or 4. Otherwise it stays null, and only a
        // scan entry whose own BSSID is null would count as connected.
        if (wifiType == 1 || wifiType == 2 ||
                wifiType == 4) {
            bssid = ApUtil.getBssid(context);
        }
        allWifis = WifiUtil.getWifiList(context);
        // Sorting uses WifiBean's natural order, which decides which networks make the nearby
        // list.
        Collections.sort(allWifis);
        // keep the connected network apart and collect a few others
        for (int i = 0; i < allWifis.size(); i++) {
            WifiBean wifiBean = allWifis.get(i);
            if (TextUtils.equals(wifiBean.wifiBSSID, bssid)) {
                connectedWifi = wifiBean;
            } else {
                // The list accepts a network while it holds at most 3, so it can reach 4. If the
                // stop test at 3 does not end the loop, the next other network becomes the fourth
                // and later ones are skipped.
                if (nearbyWifis.size() <= 3) {
                    nearbyWifis.add(wifiBean);
                }
                // Once three are collected, the loop ends if there is no BSSID to look for, or if
                // the connected entry has already been found.
                if (nearbyWifis.size() >= 3) {
                    if (TextUtils.isEmpty(bssid)) {
                        break;
                    } else if (!TextUtils.isEmpty(bssid) && connectedWifi != null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts every scanned network on the channel, including the one asked about. Above 10 is
     * 极度拥堵, 5 to 10 is 拥堵, 2 to 4 is 良好, exactly 1 is 极好, and 0 gives an empty word. For example,
     * 6 networks give "拥堵/6".
     */
    public String getChannelCongestion(int channel) {
        String congestion = "";
        if (allWifis == null) {
            return congestion;
        }
        int size = 0;
        for (WifiBean wi : allWifis) {
            if (channel == wi.channel) {
                size++;
            }
        }
        if (size > 10) {
            congestion = "极度拥堵";
        } else if (size > 4) {
            congestion = "拥堵";
        } else if (size > 1) {
            congestion = "良好";
        } else if (size == 1) {
            congestion = "极好";
        }
        return congestion + "/" + size;
    }

    /**
     * Levels of -50 and above give 强, -70 to -51 give 普通, and anything lower gives 弱. For example,
     * -65 gives 普通.
     */
    public String getSignalLevel(int level) {
        String signalLevel = "";
        if (level >= -50) {
            signalLevel = "强";
        } else if (level >= -70) {
            signalLevel = "普通";
        } else {
            signalLevel = "弱";
        }
        return signalLevel;
    }

}
