/*
 * Holds the type code that MediaFormats maps a registered extension to.
 */
package com.hpplay.sdk.sink.util;

class FormatInfo {
    int formatType;

    FormatInfo(int type) {
        this.formatType = type;
    }
}
