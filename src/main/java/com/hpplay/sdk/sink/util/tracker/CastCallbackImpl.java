/*
 * Every method is synchronized on the instance, so one thread can sample while another reports.
 * addFps keeps a running sum, count and extremes, and the getters derive from them.
 */
package com.hpplay.sdk.sink.util.tracker;

/**
 * Statistics of the rendered frame rate; times are in ms from creation or the last reset.
 */
public class CastCallbackImpl implements CastCallback {
    private long start = System.currentTimeMillis();
    private long connectTime;
    private long firstFrameTime;
    private long count;
    private long sum;
    private long max;
    private long min;
    private long last;

    @Override
    public synchronized void addFps(long received, long decoded, long rendered) {
        long elapsed = System.currentTimeMillis() - start;
        // Connect time is the elapsed ms at the first sample of any kind. First-frame time waits
        // for rendered above 0, e.g. samples at 400 ms with 0 and 900 ms with 25 give 400 and 900.
        if (connectTime == 0) {
            connectTime = elapsed;
        }
        if (firstFrameTime == 0 && rendered > 0) {
            firstFrameTime = elapsed;
        }
        // Only rendered enters the statistics; received and decoded are ignored.
        last = rendered;
        sum += rendered;
        max = count == 0 ? rendered : Math.max(max, rendered);
        min = count == 0 ? rendered : Math.min(min, rendered);
        count++;
    }

    @Override
    public synchronized long getAverage() {
        // This is integer division: samples 30 and 31 give 61 / 2 = 30.
        return count == 0 ? 0 : sum / count;
    }

    @Override
    public synchronized long getMax() {
        return max;
    }

    @Override
    public synchronized long getMin() {
        return min;
    }

    @Override
    public synchronized long getFps() {
        return last;
    }

    @Override
    public synchronized long getMirrorConnectTime() {
        return connectTime;
    }

    @Override
    public synchronized long getFirstFrameLoadTime() {
        return firstFrameTime;
    }

    @Override
    public synchronized void reset() {
        start = System.currentTimeMillis();
        connectTime = firstFrameTime = count = sum = max = min = last = 0;
    }
}
