/*
 * Static file helpers for the sink SDK's update, log and sound-file flows. They check external
 * storage, unpack zip archives, read and write whole text files, and copy or delete directory
 * trees. They also parse key:value update configs into maps, which checkVersion then compares
 * against expected api and bu versions. copyDirectory(String) mirrors an update folder between the
 * data and sdcard update homes held in two static paths. Log uploads and sound downloads are
 * handed to AsyncManager tasks, and a shared static flag records that a sound download was
 * started.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.hpplay.common2.asyncmanager.AsyncFileParameter;
import com.hpplay.common2.asyncmanager.AsyncManager;
import com.hpplay.common2.asyncmanager.AsyncUploadFileParameter;
import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BPIFileUtil {
    private static final String TAG = "BPIFileUtil";
    /**
     * Each update home is a base path with the build version code joined on, so builds with
     * different version codes resolve to different update folders; copyDirectory(String) relies on
     * both constants to decide which way to mirror.
     */
    public static final String UPDATE_API_HOME_PATH_IN_DATA = com.hpplay.sdk.sink.upgrade.support.ContextPath.jointPath(com.hpplay.sdk.sink.upgrade.support.ContextPath.getPath("data_update"), BuildConfigSupport.getVersionCode());
    public static final String UPDATE_API_HOME_PATH_IN_SDCARD = com.hpplay.sdk.sink.upgrade.support.ContextPath.jointPath(com.hpplay.sdk.sink.upgrade.support.ContextPath.getPath("sdcard_update"), BuildConfigSupport.getVersionCode());
    /**
     * Set to true by startDownloadHarassSoundFile just before the download task is queued; nothing
     * in this class sets it back to false.
     */
    public static boolean isDownLoadingSoundFile = false;

    /**
     * Keys found in this map are replaced by their mapped value in readConfig before being stored,
     * so callers look entries up by the mapped names.
     */
    private static HashMap<String, String> configTransformMap = new LibraryNameMap();

    /**
     * 判断SD卡是否可用
     */
    public static boolean isExternalStorageAvailable() {
        // Stays false if reading the storage state throws, so a lookup failure is reported the
        // same as an unmounted card.
        boolean available = false;
        try {
            String externalStorageState = Environment.getExternalStorageState();
            available = externalStorageState.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return available;
    }

    /**
     * 获取SD卡可用空间, 单位byte
     */
    @SuppressWarnings("deprecation")
    public static long getSDAvailableSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize;
            long availableBlocks;
            // after Android JellyBean 4.3 (API 18)
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            // Free bytes are block size times available blocks, both long, e.g. 4096 * 250000 =
            // 1,024,000,000 bytes.
            return blockSize * availableBlocks;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Reached only after an exception, so a failed lookup also reads as zero free space.
        return 0;
    }

    /**
     * @param zipfilePath zip压缩包路径
     * @return 解压目录, 失败返回空串
     */
    public static String unzipFile(String zipfilePath) {
        // Extracts into the archive's own parent directory and returns that directory's absolute
        // path with a trailing "/"; any exception (for example, a file that is not a valid zip
        // makes the ZipFile constructor throw) returns "" instead.
        try {

            String rootPath = "";
            File fsroot = null;
            File zipFile = new File(zipfilePath);
            ZipFile zipfile = new ZipFile(zipfilePath);
            if (zipFile.exists() || zipFile.length() > 0) {
                String filePath = zipFile.getParent();
                fsroot = new File(filePath);
                filePath = fsroot.getAbsolutePath();
                rootPath = filePath + "/";
                for (@SuppressWarnings("rawtypes")
                        Enumeration entries = zipfile.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    // A directory entry only makes sure the parent directory exists; the entry's
                    // own folders are created from the names of the file entries below.
                    if (entry.isDirectory()) {
                        File subdir = new File(filePath + "/");
                        rootPath = filePath + "/";
                        subdir.mkdirs();
                    } else {
                        InputStream is = zipfile.getInputStream(entry);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        String name = entry.getName();
                        String outPath = filePath + "/" + name;

                        // Entries whose canonical path resolves outside the parent directory, such
                        // as "../x", are skipped and their streams closed before moving on.
                        if (!isInsideDir(fsroot, new File(outPath))) {
                            SinkLog.w(TAG, "unzipFile ignore entry outside target dir: " + name);
                            bis.close();
                            is.close();
                            continue;
                        }

                        if (!TextUtils.isEmpty(name)) {
                            // Creates every folder prefix of the entry name at each "/", e.g.
                            // "a/b/c.txt" makes filePath/a and then filePath/a/b before the file
                            // is opened.
                            for (int i = 0; i < name.length(); i++) {
                                String str = name.substring(i, i + 1);
                                if (str.equalsIgnoreCase("/")) {
                                    String subfoldername = filePath + "/" + name.substring(0, i);
                                    File subdir = new File(subfoldername);
                                    if (!subdir.exists()) {
                                        subdir.mkdirs();
                                    }
                                }
                            }
                        }
                        FileOutputStream fos = new FileOutputStream(outPath);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        int count = -1;
                        // Copies one byte per call; the buffered streams on both sides keep this
                        // from becoming one file operation per byte.
                        while ((count = bis.read()) != -1) {
                            bos.write((byte) count);
                        }
                        bos.flush();
                        bos.close();
                        fos.close();
                        bis.close();
                        is.close();
                    }
                }

                if (zipfile != null) {
                    zipfile.close();
                }
            } else {
                if (zipfile != null) {
                    zipfile.close();
                }
            }
            return rootPath;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "";
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops sibling names from matching: dir "/data/up" becomes
        // "/data/up/", so "/data/update/x" is not counted as inside.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return target.getCanonicalPath().startsWith(dirPath);
    }

    // 解压到指定目录, 只保留文件名
    public static String unzipFileToPath(String zipfilePath, String path) {
        // Flattens the archive: every file entry is written straight into path under its last name
        // segment, e.g. "lib/arm/libx.so" becomes path/libx.so. Entries sharing a last segment
        // overwrite each other, so the one read last wins.
        try {

            String rootPath = "";
            File fsroot = null;
            File zipFile = new File(zipfilePath);
            ZipFile zipfile = new ZipFile(zipfilePath);
            if (zipFile.exists() || zipFile.length() > 0) {
                String filePath = zipFile.getParent();
                fsroot = new File(filePath);
                filePath = fsroot.getAbsolutePath();
                rootPath = filePath + "/";
                for (@SuppressWarnings("rawtypes")
                        Enumeration entries = zipfile.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (entry.isDirectory()) {
                        File subdir = new File(filePath + "/");
                        rootPath = filePath + "/";
                        subdir.mkdirs();
                    } else {
                        InputStream is = zipfile.getInputStream(entry);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        String name = entry.getName();
                        name = filePath + "/" + name;

                        // Prefixing filePath only serves to build a File; getName keeps just the
                        // final segment of the entry name.
                        String zipEntName = new File(name).getName();
                        SinkLog.i(TAG, "unzipFile zipEntName: " + zipEntName);

                        File subdir = new File(path);
                        if (!subdir.exists()) {
                            subdir.mkdirs();
                            SinkLog.i(TAG, "unzipFile subdir: " + subdir.toString());
                        }

                        FileOutputStream fos = new FileOutputStream(path + File.separator + zipEntName);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        int count = -1;
                        while ((count = bis.read()) != -1) {
                            bos.write((byte) count);
                        }
                        bos.flush();
                        bos.close();
                        fos.close();
                        bis.close();
                        is.close();

                        // After at least one file entry the return value becomes path; an archive
                        // with no file entries returns the archive's parent directory with "/",
                        // and an exception returns "".
                        rootPath = subdir.toString();
                    }
                }

                if (zipfile != null) {
                    zipfile.close();
                }
            } else {
                zipfile.close();
            }
            return rootPath;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "";
    }

    /**
     * Returns "" when the file is missing or reading fails; otherwise sizes the buffer from
     * available() and decodes a single read as UTF-8.
     */
    public static String file2String(String path) {
        SinkLog.i(TAG, "file2String");
        File file = new File(path);
        if (!file.exists()) {
            SinkLog.w(TAG, path + " is not exist: ");
            return "";
        }
        String result = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            result = new String(buffer, "UTF-8");
            fis.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public static void string2File(String str, String path) {
        try {
            File file = new File(path);
            // Deleting and recreating first means the new text replaces the old content rather
            // than being added to it; getBytes() encodes with the platform default charset.
            file.delete();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(str.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory. A child's failure does not stop the loop, and the returned value
     * reflects only whether dir itself was removed.
     */
    public static boolean deleteDir(File dir) {
        SinkLog.i(TAG, "delete dir: " + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Returns true only when config's "api" and "bu" values equal the expected versions exactly;
     * api is checked first, and a missing key reads as null and so gives false.
     */
    public static boolean checkVersion(HashMap<String, String> config, String apiVerSion, String buVerSion) {
        boolean result;
        String api = config.get("api");
        String bu = config.get("bu");
        if (!apiVerSion.equals(api)) {
            result = false;
            SinkLog.w(TAG, "invalid update file, wrong api version: " + api);

        } else {
            if (!buVerSion.equals(bu)) {
                SinkLog.w(TAG, "invalid update file, wrong bu version: " + bu);
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }


    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static void copyDirectory(String oldPath, String newPath) throws IOException {
        // The target directory is created first so files can be written into it; the copy then
        // recurses, mirroring the source tree level by level.
        File file = new File(newPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File file2 = new File(oldPath);
        File[] files = file2.listFiles();
        File temp;
        File folder;
        for (int i = 0; i < files.length; i++) {
            // Plain files are copied under the same name into newPath; subdirectories recurse with
            // the same name joined onto both the source and target paths.
            if (files[i].isFile()) {
                folder = new File(newPath);
                temp = new File(com.hpplay.sdk.sink.upgrade.support.ContextPath.jointPath(folder.getAbsolutePath(), files[i].getName()));
                copyFile(files[i], temp);
            }
            if (files[i].isDirectory()) {
                // 如果是子文件夹
                String srcStr = com.hpplay.sdk.sink.upgrade.support.ContextPath.jointPath(oldPath, files[i].getName());
                String tarStr = com.hpplay.sdk.sink.upgrade.support.ContextPath.jointPath(newPath, files[i].getName());
                copyDirectory(srcStr, tarStr);
            }
        }
    }

    /**
     * 复制文件
     *
     * @param src:源文件
     * @param tar:目标文件
     * @throws IOException
     */
    public static void copyFile(File src, File tar) throws IOException {
        // Overwrites tar if it exists and copies byte by byte through buffered streams; any
        // IOException goes to the caller.
        FileInputStream fis = new FileInputStream(src);
        BufferedInputStream bis = new BufferedInputStream(fis);
        FileOutputStream fos = new FileOutputStream(tar);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        int count = -1;
        while ((count = bis.read()) != -1) {
            bos.write(count);
        }
        bos.flush();
        bis.close();
        bos.close();
        fos.close();
        fis.close();

    }

    /**
     * Returns null for an empty path or a missing file, otherwise the digest string from
     * EncryptUtil.encryptMD5File2String.
     */
    public static String getMd5ByFile(String filePath) {

        String md5 = null;
        if (TextUtils.isEmpty(filePath)) {
            SinkLog.i(TAG, "getMd5ByFile ignore, invalid filePath");
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                SinkLog.i(TAG, "getMd5ByFile ignore file not exist");
            } else {
                md5 = EncryptUtil.encryptMD5File2String(file);
                SinkLog.i(TAG, "getMd5ByFile: " + md5);
            }
        }
        return md5;
    }

    /**
     * Mirrors an update folder between the two homes, e.g. DATA home + "/abc" is copied to SDCARD
     * home + "/abc", and the reverse. Paths under neither home are ignored, and errors are only
     * logged.
     */
    public static void copyDirectory(String orginPath) {
        try {

            String targetPath = null;
            if (orginPath.contains(UPDATE_API_HOME_PATH_IN_DATA)) {
                targetPath = UPDATE_API_HOME_PATH_IN_SDCARD;
            } else if (orginPath.contains(UPDATE_API_HOME_PATH_IN_SDCARD)) {
                targetPath = UPDATE_API_HOME_PATH_IN_DATA;
            } else {
                return;
            }
            File tempOrginFile = new File(orginPath);
            targetPath = com.hpplay.sdk.sink.upgrade.support.ContextPath.jointPath(targetPath, tempOrginFile.getName());
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                copyDirectory(orginPath, targetPath);
            } else {
                File tempFile = new File(targetFile, "liblelink.so");
                if (!tempFile.exists()) {
                    copyFile(new File(orginPath, "liblelink.so"), tempFile);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }

    /**
     * @param confPath 以"key:value"格式的配置文件路径
     * @return 返回Java Map
     */
    public static HashMap<String, String> readConfig(String confPath) {
        // A missing file yields an empty map, and a read failure is logged and also yields an
        // empty map.
        File conf = new File(confPath);
        HashMap<String, String> params = new HashMap<String, String>();
        if (conf.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(confPath);
                params = readConfig(in);
                in.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return params;
    }

    /**
     * Each line is split on ":" and only the first two pieces are used, so "a:b:c" stores a -> b.
     * Lines whose key or value piece is empty are skipped.
     */
    private static HashMap<String, String> readConfig(InputStream is) {
        HashMap<String, String> params = new HashMap<String, String>();
        String line = null;
        String text = "";
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                text += line + "\n";
                String[] keyCurValueStrings = line.split(":");
                if (!TextUtils.isEmpty(keyCurValueStrings[0]) && !TextUtils.isEmpty(keyCurValueStrings[1])) {
                    if (configTransformMap.containsKey(keyCurValueStrings[0])) {
                        keyCurValueStrings[0] = configTransformMap.get(keyCurValueStrings[0]);
                    }
                    // dat 文件名映射为 so 文件名
                    if (keyCurValueStrings[0].equals("sfftranscoder.dat")) {
                        keyCurValueStrings[0] = "libsfftranscoder.so";
                    }

                    params.put(keyCurValueStrings[0], keyCurValueStrings[1]);
                }
            }
            // A config without "bu.dex", "api" or "bu" is treated as invalid and the whole map is
            // cleared, so callers see an empty map rather than a partial one.
            if (TextUtils.isEmpty(params.get("bu.dex"))) {
                params.clear();
            }
            // 文件不合法，把params置空
            if (TextUtils.isEmpty(params.get("api")) || TextUtils.isEmpty(params.get("bu"))) {
                params.clear();
            }

            // The raw text, rebuilt line by line, is logged whether or not the config was
            // accepted.
            SinkLog.i(TAG, text);

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (isr != null) {
                    isr.close();
                }

            } catch (Exception e2) {
                SinkLog.w(TAG, e2);
            }
        }
        return params;
    }

    /**
     * Copies the asset hpplay/dat/<assets> to outFile in 1 KB chunks, overwriting it. Any
     * exception returns false without logging, unlike the other helpers here.
     */
    public static boolean assetsFile2dataNoPrint(Context context, String outFile, String assets) {
        try {
            File outPutFile = new File(outFile);
            InputStream inputStream = context.getAssets().open(ContextPath.jointPath(new Object[]{"hpplay/dat", assets}));
            FileOutputStream fos = new FileOutputStream(outPutFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            fos.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 上传日志
     * @param filePath
     * @param fileName
     */
    public static void uploadLogFile(String filePath, String fileName, Map<String, String> headMap, IUploadLogCallback iUploadLogCallback) {

        // The upload runs asynchronously: this method returns at once, and the outcome is
        // delivered through UploadLogFileListener, which wraps the caller's callback.
        SinkLog.i(TAG, "uploadLogFile headMap: " + SinkUtils.mapToJson(headMap));

        AsyncUploadFileParameter asyncUploadFileParameter = new AsyncUploadFileParameter(filePath,
                new String[]{fileName}, headMap);

        UploadLogFileListener uploadLogFileListener = new UploadLogFileListener(iUploadLogCallback);
        AsyncManager.getInstance().exeUploadFileTask(asyncUploadFileParameter, uploadLogFileListener);
    }


    /**
     * Acts only when log collection has started and iBPI is set. It then replaces the bean's
     * callback with a LogUploadCallback and passes the bean to iBPI.performAction with action code
     * 8208.
     */
    public static void processUploadLogMsg(final UploadLogBean uploadLogBean) {
        if (!LogWriter.getInstance().isStartCollectLog()) {
            SinkLog.i(TAG, "parse data report info, not start collect log ");
            return;
        }
        if (LelinkManager.getInstance().iBPI == null) {
            SinkLog.i(TAG, "parse data report info, iBPI is null");
            return;
        }
        uploadLogBean.uploadLogCallback = new LogUploadCallback();
        LelinkManager.getInstance().iBPI.performAction(8208, new Object[]{uploadLogBean});
    }

    /**
     * 本地文件md5与服务器md5不一致时重新下载
     */
    public static void downloadHarassSoundFile(String url, String fileHttpMd5) {
        // Nothing happens without a server md5. A missing local file is downloaded; a present file
        // whose md5 matches ignoring case is kept; otherwise it is deleted and downloaded again.
        if (TextUtils.isEmpty(fileHttpMd5)) {
            SinkLog.i(TAG, "downloadHarassSoundFile,fileHttpMd5 is null ");
        } else {
            String mp3FilePath = getHarassSoundFilePath();
            if (!TextUtils.isEmpty(mp3FilePath)) {
                File mp3File = new File(mp3FilePath);
                if (mp3File == null || !mp3File.exists()) {
                    startDownloadHarassSoundFile(url, mp3FilePath);
                } else {
                    String fileLocalMd5 = getMd5ByFile(mp3FilePath);
                    if (!TextUtils.isEmpty(fileLocalMd5) && (fileLocalMd5.toUpperCase().equalsIgnoreCase(fileHttpMd5))) {
                        SinkLog.i(TAG, "downloadHarassSoundFile, md5 is the same");
                    } else {
                        mp3File.delete();
                        startDownloadHarassSoundFile(url, mp3FilePath);
                    }
                }
            }
        }
    }


    /**
     * 开始下载mp3文件
     *
     * @param mp3Url
     * @param filePath
     */
    private static void startDownloadHarassSoundFile(String mp3Url, String filePath) {
        // The flag is raised before the task is queued, so it is already true while the download
        // runs.
        AsyncFileParameter asyncFileParameter = new AsyncFileParameter(mp3Url, filePath);
        isDownLoadingSoundFile = true;
        AsyncManager.getInstance().exeFileTask(asyncFileParameter, new SoundFileDownloadListener());
    }

    /**
     * Fixed location: sink/harass.mp3 under the "sdcard_file" base path, used both for the md5
     * check and as the download target.
     */
    public static String getHarassSoundFilePath() {
        return com.hpplay.sdk.sink.upgrade.support.ContextPath.jointPath(com.hpplay.sdk.sink.upgrade.support.ContextPath.getPath("sdcard_file"), "sink/harass.mp3");
    }
}
