/*
 * Callback fired once per batch of playlist downloads, after the MD5 check.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

/**
 * Told once every playlist has been fetched; valid is true when each local copy matches its MD5.
 */
public interface DownloadListener {
    void onDownloadFinish(boolean valid);
}
