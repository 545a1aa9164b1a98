/*
 * Accumulates network and decode delay samples for a mirroring session. It exposes both maxima,
 * the integer network average and a text log of the first decode samples. MirrorStatsPoller feeds
 * samples through addSample, and saveAvgNetDelay persists the network average through Preference.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorDelayCalculator {
    private int maxNetDelay = 0;
    private int maxDecodeDelay = 0;
    private int totalNetDelay = 0;
    private int netSampleCount = 0;
    private int totalDecodeDelay = 0;
    private int decodeSampleCount = 0;
    private final int maxLogSamples = 50; // at most this many decode samples are logged
    private String decodeDelayLog = ""; // comma separated decode delay samples

    public MirrorDelayCalculator() {
    }

    public void addSample(int netDelay, int decodDelay) {
        SinkLog.i("MirrorDelayCalculator", "performance net:" + netDelay + " decode:" + decodDelay);
        // Only delays strictly between 0 and 60000 count toward the network total, count and
        // maximum. Zero, negative and larger values are dropped without a trace.
        if (netDelay > 0 && netDelay < 60 * 1000) { // 60 seconds is invalid value
            netSampleCount++;
            totalNetDelay += netDelay;
            if (netDelay > maxNetDelay) {
                maxNetDelay = netDelay;
            }
        }
        if (decodDelay > 0) {
            // Every positive decode sample counts toward the total and maximum even after the log
            // is full. For example, samples 12 and then 15 produce the log "12,15,".
            if (decodeSampleCount < maxLogSamples) {
                decodeDelayLog += decodDelay + ",";
            }
            decodeSampleCount++;
            totalDecodeDelay += decodDelay;
            if (decodDelay > maxDecodeDelay) {
                maxDecodeDelay = decodDelay;
            }
        }
    }

    public int getMaxDecodeDelay() {
        return maxDecodeDelay;
    }

    public String getDecodeDelayLog() {
        SinkLog.i("MirrorDelayCalculator", "getAvgDecodeDelay " + decodeDelayLog);
        return decodeDelayLog;
    }

    public int getMaxNetDelay() {
        return maxNetDelay;
    }

    public int getAvgNetDelay() {
        // Integer division truncates, so samples 30, 31 and 31 average 92 / 3 = 30. With no
        // samples the result is 0.
        return netSampleCount == 0 ? 0 : totalNetDelay / netSampleCount;
    }

    public void saveAvgNetDelay() {
        int delay = getAvgNetDelay();
        // A zero average, which includes the no-sample case, is never saved.
        if (delay > 0) {
            Preference.getInstance().saveNetDelay((long) delay);
        }
    }
}
