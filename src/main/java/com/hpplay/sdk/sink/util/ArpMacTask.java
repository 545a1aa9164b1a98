/*
 * Keeps one process-wide IP-to-MAC cache that a handler loop refreshes every 60 seconds. Lookups
 * are answered from that cache, and the kernel ARP table is read directly when the cache has no
 * entry. start creates the instance and posts PeriodicRefresh, which loads the table through
 * DeviceMacLoader and reposts itself. stop only removes the pending post, so lookups keep working
 * until release clears the instance.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.DeviceUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class ArpMacTask {

    private static final String TAG = "MacTask";

    /**
     * Same period as the literal delay PeriodicRefresh uses when it reposts itself, so changing
     * one without the other gives two intervals.
     */
    private final int refreshIntervalMs = 60000;

    /**
     * DeviceMacLoader adds or overwrites entries here and never removes them; addresses read
     * straight from /proc/net/arp are not stored.
     */
    Map<String, String> macTable = new HashMap<>();


    /**
     * Bound to the looper of the thread that first calls start, since that call constructs the
     * instance; every post and removal goes through it.
     */
    Handler handler = new Handler();

    private Runnable periodicRunnable = new PeriodicRefresh(this);

    private static ArpMacTask instance;

    public static void start() {
        // Removing any pending post first keeps a repeated start from running two refresh loops.
        stop();
        SinkLog.i(TAG, "startTask");
        if (instance == null) {
            instance = new ArpMacTask();
        }
        instance.scheduleRefresh();
    }

    public static void stop() {
        if (instance != null) {
            SinkLog.i(TAG, "stopTask");
            instance.cancelRefresh();
        }
    }

    public static void updateMacList() {
        if (instance != null) {
            instance.refreshAndReschedule();
        } else {
            SinkLog.i(TAG, "updateMacList ignore, task already stopped");
        }

    }

    public static String getMacByIp(String ip) {
        if (instance != null) {
            String mac = instance.lookupMac(ip);
            if (TextUtils.isEmpty(mac)) {
                // not cached yet, fall back to the kernel ARP table
                long t = System.currentTimeMillis();
                InputStream is = null;
                InputStreamReader fr = null;
                LineNumberReader input = null;
                String line;
                Process localProcess = null;
                // Starts as the cache result (null or empty), so an IP with no matching row
                // returns that value unchanged.
                String bSSID = mac;
                try {
                    localProcess = Runtime.getRuntime().exec("cat /proc/net/arp ");
                    is = localProcess.getInputStream();
                    fr = new InputStreamReader(is);
                    input = new LineNumberReader(fr);
                    while ((line = input.readLine()) != null) {
                        String[] strings = (line.split(" +"));
                        if (strings == null || strings.length < 4) {
                            continue;
                        }
                        String bssidtmp = strings[3];
                        if (bssidtmp.matches("..:..:..:..:..:..")) {
                            String ipAddress = strings[0];
                            if ((ipAddress.trim()).equals(ip.trim())) {
                                bSSID = bssidtmp;
                                SinkLog.i(TAG, "bssid=" + bSSID);
                                break;
                            }
                        }
                    }
                    DeviceUtil.destroyProcess(localProcess);
                } catch (Exception exception) {
                    SinkLog.w(TAG, "arp exp:" + exception.getClass().getSimpleName());
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the others close.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                }
                SinkLog.w(TAG, "arp cost " + (System.currentTimeMillis() - t));
                mac = bSSID;
            }
            return mac;
        } else {
            SinkLog.i(TAG, "getArpMac ignore, task already stopped");
        }
        // Reached only when no instance exists, that is before start or after release.
        return "";
    }

    private ArpMacTask() {

    }


    private void scheduleRefresh() {
        handler.post(periodicRunnable);
    }

    public void refreshAndReschedule() {
        // Removing the pending post before reposting restarts the 60-second wait from now rather
        // than leaving an earlier one queued.
        handler.removeCallbacks(periodicRunnable);
        loadMacTableAsync();
        handler.postDelayed(periodicRunnable, refreshIntervalMs);
    }


    private void cancelRefresh() {
        handler.removeCallbacks(periodicRunnable);
    }

    final void loadMacTableAsync() {
        DeviceMacLoader deviceMacLoader = new DeviceMacLoader(this);
        AsyncManager.getInstance().exeRunnable(deviceMacLoader, null);
    }

    private String lookupMac(String ip) {
        return macTable.get(ip);
    }

    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }
}
