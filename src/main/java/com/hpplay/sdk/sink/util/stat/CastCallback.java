/*
 * CastCallbackImpl reports rendered frames per second here, and all values are 0 before its first
 * sample.
 */
package com.hpplay.sdk.sink.util.stat;

/**
 * Frame-rate statistics of a mirror, as sent in its alive reports.
 */
public interface CastCallback {
    long getAverage();

    long getMax();

    long getMin();

    /** The last frame rate sampled. */
    long getFps();
}
