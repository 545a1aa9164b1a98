/*
 * Downloads HLS ad playlist files into a local m3u8 folder and checks them against expected MD5
 * hashes. Each URL maps to a local path under that folder, the same rule M3U8Concatenator uses to
 * read the files back. downloadM3U8Files starts one async file job per ad and keeps the jobs so
 * cancelDownloads can stop them. Results come back through DownloadRequestListener, which is built
 * with this instance. The adFiles list and the listener it may reach are left package-private.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncFileJob;
import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class M3U8Downloader {
    private final String tag = "AD_M3U8Downloader";
    DownloadListener listener;
    List<AdFileInfo> adFiles;
    private AsyncFileRequestListener requestListener = new DownloadRequestListener(this);
    private List<AsyncFileJob> jobs = new ArrayList<>();

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when every file exists locally and matches its MD5, and true for an empty
     * list. It checks all entries rather than stopping at the first failure, so each mismatch is
     * logged.
     */
    final boolean checkAdFiles(List<AdFileInfo> videos) {
        boolean isValid = true;
        for (AdFileInfo video : videos) {
            File dest = getM3u8FileByUrl(video.url);
            if (dest != null && dest.exists() && checkFileMd5(video, dest)) {
                continue;
            }
            isValid = false;
        }
        return isValid;
    }

    private boolean checkFileMd5(AdFileInfo info, File file) {
        String fileMd5 = EncryptUtil.getMd5ByFile(file.getAbsolutePath());
        // An ad without an expected MD5 always fails the check; hex case is ignored when
        // comparing.
        if (TextUtils.isEmpty(info.md5) || !info.md5.equalsIgnoreCase(fileMd5)) {
            SinkLog.i(tag, "checkAdFileMD5 ad md5:" + info.md5 + " file:" + fileMd5);
            return false;
        }
        return true;
    }

    public void downloadM3U8Files(List<AdFileInfo> adFiles) {
        // The list is stored before the empty check, so callbacks see the latest request even when
        // nothing is started.
        this.adFiles = adFiles;
        if (adFiles == null || adFiles.isEmpty()) {
            SinkLog.i(tag, "downloadM3U8Files list is empty");
            return;
        }
        for (AdFileInfo video : adFiles) {
            File dest = getM3u8FileByUrl(video.url);
            if (dest != null) {
                SinkLog.i(tag, "downloadM3U8Files,surl " + video.url);
                AsyncFileParameter params = new AsyncFileParameter(video.url, dest.getAbsolutePath());
                AsyncFileJob job = AsyncManager.getInstance().exeFileTask(params, requestListener);
                jobs.add(job);
            } else {
                SinkLog.i(tag, "downloadM3U8Files error,cause:getFilePath error");
                // Stops at the first entry with no path, which happens when no m3u8 folder is
                // usable; jobs already started keep running.
                break;
            }
        }
    }

    private File getM3u8FileByUrl(String userSet) {
        String dir = getM3u8Dir();
        if (!TextUtils.isEmpty(dir)) {
            try {
                int start = userSet.lastIndexOf("/");
                String fileName = userSet.substring(start);
                return new File(dir, fileName);
            } catch (Exception e) {
                SinkLog.w(tag, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }

    private String getM3u8Dir() {
        File file = new File(ContextPath.jointPath(ContextPath.getPath("sdcard_file")), "m3u8");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists()) {
            file = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }


    public void cancelDownloads() {
        if (jobs != null && !jobs.isEmpty()) {
            for (AsyncFileJob job : jobs) {
                // Passes true to cancel, which may interrupt jobs already running.
                job.cancel(true);
            }
            jobs.clear();
            // After this the list is gone, so a second call does nothing.
            jobs = null;
        }

    }
}
