/*
 * Left-pads a number string to a pattern's length with characters taken from the end of the
 * pattern.
 */
package com.hpplay.common2.utils;

/**
 * Number formatting helpers.
 */
public class FormatUtil {
    /**
     * Left-pads num with the pattern's zeros to the pattern's length, e.g. ("000", "7") gives
     * "007"; a longer num is returned as is.
     */
    public static String numPreAddZero(String pattern, String num) {
        if (num.length() >= pattern.length()) {
            return num;
        }
        // The pad starts at index num.length(): ("0000", "12") takes "00" from index 2, giving
        // "0012".
        return pattern.substring(num.length()) + num;
    }
}
