package com.hpplay.common2.ad;

/**
 * An ad video to cache: its url, expected file MD5 and validity window (seconds).
 */
public class ADInputBean {
    public String fileMd5;
    public String sourceUrl;
    public long startTime;
    public long endTime;
}
