/*
 * Two integer plugin identifiers, 1 and 2, held as public constants.
 */
package com.hpplay.sdk.sink.mirror;

public class Plugin {
    public static final int MIRROR_YIM = 1;
    public static final int MIRROR_DING = 2;
}
