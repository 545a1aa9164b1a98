/*
 * Callback given the progress view and its new position as a long.
 */
package com.hpplay.sdk.sink.business.widget;

/**
 * Told when the position shown by a progress bar changes.
 */
public interface ProgressChangeListener {
    void onProgressChanged(ProgressView progressView, long progress);
}
