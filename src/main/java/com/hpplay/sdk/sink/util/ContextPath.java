/*
 * Resolves SDK directory paths by key from a map filled once by init; every path is built with
 * jointPath from the app's files, cache or external files directory.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Named folders of the SDK under the app's files, cache and external files dirs (the files dir
 * stands in when there is no external storage). init must run before any path is asked for.
 */
public class ContextPath {
    /**
     * Shared by init and getPath under the class lock; getPath returns null for any key before
     * init has run.
     */
    private static final Map<String, String> sPaths = new HashMap<>();

    public static synchronized void init(Context context) {
        File data = context.getFilesDir();
        // getExternalFilesDir returns null when shared storage is unavailable.
        File sdcard = context.getExternalFilesDir(null);
        if (sdcard == null) {
            sdcard = data;
        }
        String dataHpplay = jointPath(data.getAbsolutePath(), "hpplay");
        String sdcardHpplay = jointPath(sdcard.getAbsolutePath(), "hpplay");
        sPaths.put("lib", context.getApplicationInfo().nativeLibraryDir);
        sPaths.put("data_file", data.getAbsolutePath());
        sPaths.put("sdcard_file", sdcard.getAbsolutePath());
        sPaths.put("data_hpplay", dataHpplay);
        sPaths.put("sdcard_hpplay", sdcardHpplay);
        sPaths.put("cache_hpplay", jointPath(context.getCacheDir().getAbsolutePath(), "hpplay"));
        // The update and common folders sit under data_hpplay, and img under sdcard_hpplay.
        sPaths.put("data_update", jointPath(dataHpplay, "update"));
        sPaths.put("sdcard_update", jointPath(sdcardHpplay, "update"));
        sPaths.put("data_common", jointPath(dataHpplay, "common"));
        sPaths.put("sdcard_img", jointPath(sdcardHpplay, "img"));
    }

    public static synchronized String getPath(String key) {
        return sPaths.get(key);
    }

    /**
     * Joins the parts with "/", adding none where one part already ends or the next begins with it.
     */
    public static String jointPath(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // String.valueOf turns a null part into the text "null".
            String s = String.valueOf(part);
            // Example: ("a", "b") gives "a/b", ("a/", "b") gives "a/b", and an empty part after
            // "a" gives "a/".
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/' && !s.startsWith("/")) {
                sb.append('/');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
