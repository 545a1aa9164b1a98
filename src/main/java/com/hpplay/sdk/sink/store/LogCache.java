/*
 * Chooses where log files and the zipped log archive live, preferring external storage when it is
 * available and has room, and falling back to the app's data directory otherwise. getLogDir stores
 * its choice in Preference so later calls reuse it without checking space again.
 * getLogOutputFilePath decides afresh on each call and recreates an empty archive file.
 */
package com.hpplay.sdk.sink.store;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class LogCache {

    private static final String TAG = "LogCache";
    /**
     * 30 MB; getLogDir requires twice this amount free on external storage, while
     * getLogOutputFilePath requires only this amount.
     */
    private final static long MAX_SD_SPACE_FOR_LOG = 30 * 1024 * 1024;

    /**
     * 获取日志存储目录
     */
    public static String getLogDir() {
        String dir;
        Preference pre = Preference.getInstance();
        dir = pre.getLogDir();
        // A non-empty stored directory is returned as is, without checking that it still exists or
        // has room.
        if (!TextUtils.isEmpty(dir)) {
            SinkLog.i(TAG, "getLogDir cache " + dir);
        } else if (BPIFileUtil.isExternalStorageAvailable() && BPIFileUtil.getSDAvailableSize() > MAX_SD_SPACE_FOR_LOG * 2) {
            //第一步：尝试获取SD卡空间
            String sdPath = ContextPath.getPath("sdcard_file");
            //拼装log目录
            dir = ContextPath.jointPath(sdPath, "sink/a/log");
            File temp = new File(dir);
            // mkdirs also creates any missing parent folders of sink/a/log.
            if (!temp.exists()) {
                temp.mkdirs();
            }
            SinkLog.i(TAG, "getLogDir cache sdcard " + dir);
            pre.setLogDir(dir);
        } else {
            //第二步：如果SD卡空间不足或不可用，则获取data目录
            String dataPath = ContextPath.getPath("data_file");
            //拼装log目录
            dir = ContextPath.jointPath(dataPath, "sink/a/log");
            File temp = new File(dir);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            pre.setLogDir(dir);
            SinkLog.i(TAG, "getLogDir cache data " + dir);
        }
        return dir;
    }

    /**
     * 删除旧的日志压缩文件并重新创建，返回文件路径
     */
    public static String getLogOutputFilePath() {
        String path;
        //第一步：尝试获取SD卡空间
        if (BPIFileUtil.isExternalStorageAvailable() && BPIFileUtil.getSDAvailableSize() > MAX_SD_SPACE_FOR_LOG) {
            String sdPath = ContextPath.getPath("sdcard_file");
            //拼装log压缩文件路径
            path = ContextPath.jointPath(sdPath, "sink/a/log.zip");
            File temp = new File(path);
            // Any previous archive is deleted so the caller always starts from an empty file; if
            // createNewFile fails, the error is only logged and the path is still returned.
            if (temp.exists()) {
                temp.delete();
            }
            try {
                temp.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "getLogOutputFilePath sdcard");
        } else {
            //第二步：如果SD卡空间不足或不可用，则获取data目录
            String dataPath = ContextPath.getPath("data_file");
            //拼装log压缩文件路径
            path = ContextPath.jointPath(dataPath, "sink/a/log.zip");
            File temp = new File(path);
            if (temp.exists()) {
                temp.delete();
            }
            try {
                temp.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "getLogOutputFilePath data");
        }
        return path;
    }
}
