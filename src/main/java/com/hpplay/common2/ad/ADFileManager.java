package com.hpplay.common2.ad;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.log.LeLog;
import com.hpplay.common2.utils.EncryptUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Cache of downloaded ad videos, one directory per ad type. A file is named after the MD5 of its
 * url and the end of its validity ("md5_endTime"); it is served only once complete and, when a
 * file MD5 is given, intact.
 */
public class ADFileManager {
    private static final String TAG = "ADFileManager";
    private static ADFileManager sInstance;
    private final File root;
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    private boolean debug;

    private ADFileManager(Context context) {
        root = new File(context.getFilesDir(), "ad_cache");
    }

    public static synchronized ADFileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADFileManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private File dir(int type) {
        File dir = new File(root, String.valueOf(type));
        dir.mkdirs();
        return dir;
    }

    private File file(ADInputBean bean, int type) {
        return new File(dir(type), EncryptUtil.md5EncryData(bean.sourceUrl) + "_" + bean.endTime);
    }

    /**
     * @return the cached file's path, or null when it is not cached (or damaged, then deleted)
     */
    public String getADPath(ADInputBean bean, int type) {
        File file = file(bean, type);
        if (!file.exists()) {
            return null;
        }
        if (!TextUtils.isEmpty(bean.fileMd5) && !bean.fileMd5.equalsIgnoreCase(EncryptUtil.encryptMD5File2String(file))) {
            LeLog.w(TAG, "getADPath wrong md5, delete " + file);
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    public void downloadAdVideo(ADInputBean bean, int type) {
        final File file = file(bean, type);
        final File temp = new File(file.getPath() + ".tmp");
        if (file.exists() || !pending.add(file.getPath())) {
            return;
        }
        temp.delete();
        if (debug) {
            LeLog.i(TAG, "downloadAdVideo " + bean.sourceUrl);
        }
        AsyncManager.getInstance().exeFileTask(new AsyncFileParameter(bean.sourceUrl, temp.getAbsolutePath()),
                new AsyncFileRequestListener() {
                    @Override
                    public void onDownloadFinish(AsyncFileParameter p) {
                        // resultType 8: download completed
                        if (p.out.resultType == 8) {
                            temp.renameTo(file);
                        } else {
                            temp.delete();
                        }
                        pending.remove(file.getPath());
                    }
                });
    }

    /**
     * Deletes the cached videos of this type whose validity has ended.
     */
    public void removeInvalidVideo(int type) {
        File[] files = dir(type).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        for (File file : files) {
            String name = file.getName();
            try {
                long end = Long.parseLong(name.substring(name.indexOf('_') + 1));
                if (end > 0 && end < now) {
                    file.delete();
                }
            } catch (NumberFormatException e) {
                LeLog.w(TAG, "removeInvalidVideo skip " + name);
            }
        }
    }

    /**
     * Deletes the cached video of the ad at url (a cached path is taken as is).
     */
    public void deleteAD(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File local = new File(url);
        if (local.isFile()) {
            local.delete();
            return;
        }
        String prefix = EncryptUtil.md5EncryData(url) + "_";
        File[] dirs = root.listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().startsWith(prefix)) {
                    files[i].delete();
                }
            }
        }
    }
}
