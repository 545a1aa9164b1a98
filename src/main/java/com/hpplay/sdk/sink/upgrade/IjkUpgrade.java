/*
 * Fetches an archive of native player libraries and unpacks it into the app's data-file folder
 * when the SDK version is at or below a fixed base and the unpacked library is not there yet.
 * checkAndUpgrade asks needUpgrade, then startDownloadZip hands the zip path to AsyncManager with
 * an IjkDownloadCallback that holds this instance; parseZip then extracts the zip into dirPath and
 * removes the archive.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;

/**
 ijk 下载解压
 */
public class IjkUpgrade {
    private final static String TAG = "IjkUpgrade";

    /**
     * 基本版本号
     */
    private final static int FIXED_VERSION = 60002;

    /**
     * 动态版本号
     */
    private final static int localVersion = SinkUtils.sdkVersion.equals("") ? 0 : Integer.parseInt(SinkUtils.sdkVersion);

    public static String zipName = "ijk_update.zip";

    public static String dirName = "ijk_update";

    /**
     * ijk zip 路径
     */
    private final static String zipPath = ContextPath.jointPath(ContextPath.getPath("data_file"), zipName);

    /**
     * ijk 文件路径
     */
    public final static String dirPath = ContextPath.jointPath(ContextPath.getPath("data_file"), dirName);

    private Context context;

    public IjkUpgrade(Context context) {
        this.context = context;
    }

    public void checkAndUpgrade() {
        if (needUpgrade()) {
            startDownloadZip();
        }
    }

    /**
     * The extracted library file is the marker of a finished upgrade; an empty sdkVersion counts
     * as version 0. For example, version 60001 with no library file gives true, while 60010 gives
     * false.
     */
    public static boolean needUpgrade() {
        String path = ContextPath.jointPath(dirPath, "liblbffmpeg.so");
        File fileDir = new File(path);
        if (localVersion <= FIXED_VERSION && !fileDir.exists()) {
            return true;
        }
        return false;
    }

    private synchronized void startDownloadZip() {
        SinkLog.i(TAG, "startDownloadZip path" + zipPath);

        IjkDownloadCallback downloadCallback = new IjkDownloadCallback(this);

        AsyncFileParameter in = new AsyncFileParameter("https://update.example/release/out/ijkupdate.60010-18901.zip", zipPath);
        AsyncManager.getInstance().exeFileTask(in, downloadCallback);
    }

    final boolean parseZip() {
        SinkLog.i(TAG, "parseZip:" + zipPath);
        try {
            BPIFileUtil.unzipFileToPath(zipPath, dirPath);
        } catch (Exception e) {
            SinkLog.w(TAG, "parseDownload failed, cause: unZip failed " + e);
        }
        // Runs even when unzipping throws, so a failed archive is not left behind for the next
        // attempt.
        new File(zipPath).delete();
        return false;
    }

}
