/*
 * Each add call maps a delay in ms to a level using the matching threshold table, bumps that
 * level's counter and returns the level. The getters read the counters back per cause or summed.
 * Counts only grow, because nothing here resets them.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

/**
 * Counts mirror stutters by cause (network or decoding) and by level: 1 slight, 2 stutter,
 * 3 heavy, 4 extreme.
 */
public class LagLevel {
    /**
     * Indexed directly by level, so slot 0 is never used and the sums read slots 1 to 4.
     */
    private final int[] netCounts = new int[5];
    private final int[] decodeCounts = new int[5];

    /**
     * Level of a network delay in ms.
     */
    public static int getDelayLevel(int lag) {
        // Example: 450 ms is level 2 here, and a negative value falls to level 1.
        if (lag < 300) {
            return 1;
        } else if (lag < 600) {
            return 2;
        } else if (lag < 1000) {
            return 3;
        }
        return 4;
    }

    /**
     * Level of a decoding delay in ms.
     */
    public static int getSpeedLevel(int lag) {
        // Stricter than the network table: 450 ms is level 3 here.
        if (lag < 100) {
            return 1;
        } else if (lag < 200) {
            return 2;
        } else if (lag < 500) {
            return 3;
        }
        return 4;
    }

    public int addNetLag(int lag) {
        int level = getDelayLevel(lag);
        netCounts[level]++;
        return level;
    }

    public int addDecodeLag(int lag) {
        int level = getSpeedLevel(lag);
        decodeCounts[level]++;
        return level;
    }

    public int getTotalCount() {
        return getNetCount() + getDecodeCount();
    }

    public int getNetCount() {
        return netCounts[1] + netCounts[2] + netCounts[3] + netCounts[4];
    }

    /**
     * Weak, Medium, Strong and Extreme read levels 1 to 4 in turn.
     */
    public int getNetWeakCount() {
        return netCounts[1];
    }

    public int getNetMediumCount() {
        return netCounts[2];
    }

    public int getNetStrongCount() {
        return netCounts[3];
    }

    public int getNetExtremeCount() {
        return netCounts[4];
    }

    public int getDecodeCount() {
        return decodeCounts[1] + decodeCounts[2] + decodeCounts[3] + decodeCounts[4];
    }

    public int getDecodeWeakCount() {
        return decodeCounts[1];
    }

    public int getDecodeMediumCount() {
        return decodeCounts[2];
    }

    public int getDecodeStrongCount() {
        return decodeCounts[3];
    }

    public int getDecodeExtremeCount() {
        return decodeCounts[4];
    }
}
