/*
 * Holder filled while a playlist is parsed; content starts empty rather than null.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

/**
 * The segment lines of one playlist and its longest segment, rounded to whole seconds.
 */
class M3u8Content {
    String content = "";
    int duration;
}
