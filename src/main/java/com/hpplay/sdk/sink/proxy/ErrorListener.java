/*
 * Callback for errors reported as two int codes plus a message string.
 */
package com.hpplay.sdk.sink.proxy;

public interface ErrorListener {
    public static final int CODE_DEFAULT = 1;

    void onError(int i, int i2, String str);
}
