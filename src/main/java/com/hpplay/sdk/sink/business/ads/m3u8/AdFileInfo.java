/*
 * Plain holder pairing an ad playlist URL with the MD5 used to check the downloaded file.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

/**
 * One ad playlist to fetch: its URL and the MD5 the local copy must have.
 */
public class AdFileInfo {
    public String url;
    public String md5;

    public AdFileInfo(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }
}
