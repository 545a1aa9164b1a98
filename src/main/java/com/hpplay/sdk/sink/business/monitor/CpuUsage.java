/*
 * Keeps the previous totals in two statics, and the static synchronized method updates both
 * together so concurrent callers cannot mix readings.
 */
package com.hpplay.sdk.sink.business.monitor;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Whole-device CPU use since the previous call, in percent, from /proc/stat. Returns 0 when the
 * file cannot be read (recent Android versions hide it from apps).
 */
public class CpuUsage {
    private static long sLastTotal;
    private static long sLastIdle;

    public static synchronized float getUsage() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            reader.close();
            // The first line starts with the label "cpu" followed by tick counters; index 0 is
            // that label, so the sum starts at 1, and parts[4] is the idle counter.
            String[] parts = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            long idle = Long.parseLong(parts[4]);
            // The first call compares against zero, so it reports the average since boot.
            long totalDiff = total - sLastTotal;
            long idleDiff = idle - sLastIdle;
            sLastTotal = total;
            sLastIdle = idle;
            if (totalDiff <= 0) {
                return 0;
            }
            // Rounds to one decimal: a totalDiff of 200 and an idleDiff of 150 give 1000*50/200 =
            // 250, which is returned as 25.0.
            return Math.round(1000f * (totalDiff - idleDiff) / totalDiff) / 10f;
        } catch (Exception e) {
            SinkLog.w("CpuUsage", e);
        }
        return 0;
    }
}
