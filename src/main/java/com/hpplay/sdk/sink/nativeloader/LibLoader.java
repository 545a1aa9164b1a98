/*
 * Static helpers for native code. loadSo tries an explicit path and then the app's packaged copy,
 * while the other methods only check or build paths without loading anything. Those checks look at
 * file presence only, not at whether a library would actually load.
 */
package com.hpplay.sdk.sink.nativeloader;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;

/**
 * Loads the SDK's native libraries and finds the optional ones: the IJK set (liblbffmpeg,
 * liblbplayer, liblbsdl, downloaded into IjkUpgrade.dirPath) with the transcoder beside it, and
 * the USB mirror server in the SDK's lib folder.
 */
public class LibLoader {
    private static final String TAG = "LibLoader";
    private static final String[] IJK_LIBS = {"liblbffmpeg.so", "liblbplayer.so", "liblbsdl.so"};

    /**
     * Loads the library at path, else lib{name}.so from the app's native library folder.
     *
     * @return whether one of them loaded
     */
    public static boolean loadSo(String path, Context context, String name) {
        // Built from name so that a missing or unusable path still has a packaged library to try;
        // for example, name "usbserver" gives libusbserver.so in nativeLibraryDir.
        String fallback = new File(context.getApplicationInfo().nativeLibraryDir, "lib" + name + ".so").getPath();
        for (String file : new String[]{path, fallback}) {
            // A null or absent file is skipped without logging, so a null path goes straight to
            // the fallback.
            if (file == null || !new File(file).exists()) {
                continue;
            }
            try {
                System.load(file);
                SinkLog.i(TAG, "loadSo success " + file);
                return true;
            } catch (Throwable e) {
                SinkLog.w(TAG, "loadSo failed " + file + " " + e);
            }
        }
        return false;
    }

    public static boolean isFfmpegExists(Context context) {
        for (String lib : IJK_LIBS) {
            // All three files must exist; one missing file makes the whole set count as absent.
            if (!new File(IjkUpgrade.dirPath, lib).exists()) {
                return false;
            }
        }
        return true;
    }

    public static String getSfTranscoderPath(Context context) {
        // The path is returned even when no file is there, so callers must check existence
        // themselves.
        return new File(IjkUpgrade.dirPath, "libsfftranscoder.so").getPath();
    }

    /**
     * @return the USB server library's path, or "" when it is not installed
     */
    public static String getUsbServerPath(Context context) {
        File file = new File(ContextPath.getPath("lib"), "libusbserver.so");
        // Returns an empty string instead of null, so callers compare against "" rather than
        // checking for null.
        return file.exists() ? file.getPath() : "";
    }
}
