/*
 * Fixed lookup from .dat asset names to dex or native library file names: one .dex and five .so
 * entries. The constructor fills it, so every instance starts with the same six pairs.
 */
package com.hpplay.sdk.sink.util;

import java.util.HashMap;

final class LibraryNameMap extends HashMap<String, String> {
    LibraryNameMap() {
        put("bu.dat", "bu.dex");
        put("lelink.dat", "liblelink.so");
        put("lbffmpeg.dat", "liblbffmpeg.so");
        put("lbplayer.dat", "liblbplayer.so");
        put("lbsdl.dat", "liblbsdl.so");
        put("usbserver.dat", "libusbserver.so");
    }
}
