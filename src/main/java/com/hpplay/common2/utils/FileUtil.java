/*
 * Reports how many bytes the app may still use on the file system holding a path, read through
 * StatFs.
 */
package com.hpplay.common2.utils;

import android.os.StatFs;

/**
 * File system helpers.
 */
public class FileUtil {
    /**
     * Free bytes available to the app on the file system holding path.
     */
    public static long getAvailSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }
}
