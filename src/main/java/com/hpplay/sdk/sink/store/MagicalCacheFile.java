/*
 * Stores one string per type in a "magical" folder at the root of external storage and reads it
 * back. writeCache and readCache derive the same file name from the MD5 of the package name,
 * Session's appId and the type; for example, type 2 gives "<md5>-<appId>-MG2.mg". readCache falls
 * back to an older name when that file is absent.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @description:把数据缓存到sd卡，出现卸载场景时，数据不会消失
 */

public class MagicalCacheFile {
    private static final String TAG = "MagicalCacheFile";
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    /**
     * Read once when the class loads; both methods return early if it is empty.
     */
    private static String externalDir = Environment.getExternalStorageDirectory().getPath();
    private static String cacheDirName = "magical";
    private static String filePrefix = "MG";
    private static String fileExtension = ".mg";
    private static String fieldSeparator = "-";

    public MagicalCacheFile() {
    }

    public static void writeCache(Context context, String data, int type) {
        if (TextUtils.isEmpty(externalDir)) {
            SinkLog.w(TAG, "sd card is not exits");
            return;
        }

        File serverDir = new File(externalDir + File.separator + cacheDirName);
        if (!serverDir.exists()) {
            // mkdir creates only the last folder, so this relies on the external storage root
            // already existing.
            serverDir.mkdir();
        }

        String realFileName = EncryptUtil.md5EncryData(context.getPackageName()) + fieldSeparator
                + Session.getInstance().appId + fieldSeparator + filePrefix + type + fileExtension;
        File serverFile = new File(serverDir.getPath() + File.separator + realFileName);
        if (!serverFile.exists()) {
            try {
                serverFile.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        try {
            // FileOutputStream truncates the file, so each write replaces the previous content for
            // that type; the text is encoded with the platform default charset.
            OutputStream outputStream = new FileOutputStream(serverFile);
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String readCache(Context context, int type) {
        String result = "";
        if (TextUtils.isEmpty(externalDir)) {
            SinkLog.w(TAG, "sd card is not exits");
            return result;
        }
        File serverDir = new File(externalDir + File.separator + cacheDirName);
        if (!serverDir.exists()) {
            SinkLog.w(TAG, "serverDir is not exits");
            return result;
        }

        String packageName = EncryptUtil.md5EncryData(context.getPackageName());
        String realFileName = packageName + fieldSeparator
                + Session.getInstance().appId + fieldSeparator + filePrefix + type + fileExtension;
        File serverFile = new File(serverDir.getPath() + File.separator + realFileName);
        if (!serverFile.exists()) {
            SinkLog.w(TAG, "new serverFile is not exits");
            //读取旧文件
            String oldFileName = packageName + filePrefix + type + fileExtension;
            serverFile = new File(serverDir.getPath() + File.separator + oldFileName);
            if (!serverFile.exists()) {
                SinkLog.w(TAG, "old serverFile is not exits");
                return result;
            }
        }
        try {
            InputStream is = new FileInputStream(serverFile);
            // The buffer is sized by available() and filled by a single read; a count of zero or
            // less leaves the empty-string result.
            byte[] bytes = new byte[is.available()];
            int size = is.read(bytes);
            is.close();
            if (size > 0) {
                result = new String(bytes, "UTF-8");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Every failure path returns the empty string, never null.
        return result;
    }

}
