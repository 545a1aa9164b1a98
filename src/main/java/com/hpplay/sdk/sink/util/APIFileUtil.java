/*
 * Manages the files behind the SDK's update and asset loading. It reads key:value config files
 * from the app's assets or from disk and keeps only complete ones. It checks those configs for
 * matching api and bu versions, lists the entries of the update directories with the highest
 * numeric name first, and copies, hashes and deletes files. Config maps flow from parseConfig,
 * reached through loadConfigFromAssets or loadConfigFile, into checkUpdateVersion, keyed by
 * FilenameConstants names. It also holds static option and action name tables, which stay empty
 * until initOptionAndActionMaps runs, plus reflective helpers for the current Application and for
 * native library loading.
 */
package com.hpplay.sdk.sink.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.hpplay.sdk.sink.util.FilenameConstants.FILE_BU_DAT;
import static com.hpplay.sdk.sink.util.FilenameConstants.FILE_BU_DEX;
import static com.hpplay.sdk.sink.util.FilenameConstants.FILE_CONFIG_DAT;
import static com.hpplay.sdk.sink.util.FilenameConstants.FILE_LELINK_DAT;
import static com.hpplay.sdk.sink.util.FilenameConstants.FILE_LELINK_LIB_SO;
import static com.hpplay.sdk.sink.util.FilenameConstants.PATH_ASSETS_DAT;
import static com.hpplay.sdk.sink.util.FilenameConstants.VERSION_API;
import static com.hpplay.sdk.sink.util.FilenameConstants.VERSION_BU;

public class APIFileUtil {
    /**
     * Update directory on external storage for this build: the "sdcard_update" root combined with
     * mVersionInt by ContextPath.jointPath, evaluated once when the class is initialised.
     */
    public static final String UPDATE_API_HOME_PATH_IN_SDCARD = ContextPath.jointPath(ContextPath.getPath("sdcard_update"), BuildConfig.mVersionInt);
    /**
     * Same per-build update directory, but under the "data_update" root; getUpdateFiles lists this
     * one before the sdcard one.
     */
    public static final String UPDATE_API_HOME_PATH_IN_DATA = ContextPath.jointPath(ContextPath.getPath("data_update"), BuildConfig.mVersionInt);
    private static final String TAG = "APIFileUtil";

    /**
     * 判断外部存储列表是否可用
     */
    public static boolean isExternalStorageMounted() {
        // The state string is compared exactly, so a read-only mount or any other state counts as
        // not mounted.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * 获取外部存储可用空间
     */
    public static long getExternalStorageAvailableSize() {
        // Returns free bytes as block size times available blocks, or 0 if anything throws, which
        // a caller cannot tell apart from a full volume.
        try {
            File storageDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(storageDir.getPath());
            // From API 18 the long getters are used; below it the int results are widened before
            // multiplying, because 4096-byte blocks times 1,000,000 blocks is 4,096,000,000,
            // beyond int range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = statFs.getBlockSizeLong();
                long availableBlocks = statFs.getAvailableBlocksLong();
                return (blockSize * availableBlocks);
            } else {
                int blockSize = statFs.getBlockSize();
                int availableBlocks = statFs.getAvailableBlocks();
                return (long) blockSize * (long) availableBlocks;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return 0;
        }
    }

    /**
     * 清理升级相关目录
     */
    public static void clearUpdateDirs() {
        // Removes both update roots whole, including the directories of every build version, not
        // only the current one.
        deleteFile(new File(ContextPath.getPath("sdcard_update")));
        deleteFile(new File(ContextPath.getPath("data_update")));
    }

    /**
     * Copies one byte at a time through buffered streams, replacing any existing target content;
     * the target's parent directory must already exist or opening the output stream throws.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        // 新建文件输入流并对它进行缓冲
        FileInputStream fis = new FileInputStream(sourceFile);
        BufferedInputStream inBuff = new BufferedInputStream(fis);

        // 新建文件输出流并对它进行缓冲
        FileOutputStream fos = new FileOutputStream(targetFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(fos);

        int b = 0;
        while ((b = inBuff.read()) != -1) {
            outBuff.write(b);
        }
        // 刷新此缓冲的输出流
        outBuff.flush();

        // 关闭流
        inBuff.close();
        outBuff.close();
        fos.close();
        fis.close();
    }

    /*
     * 复制整个文件夹内容
     */
    public static void copyDir(String oldPath, String newPath) throws IOException {
        // Creates the target directory first so copyFile can open files inside it.
        File dir = new File(newPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Plain files are copied under the same name, overwriting existing ones, and
        // subdirectories recurse with matching source and target paths.
        File[] files = new File(oldPath).listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File dirs = new File(newPath);
                File temp = new File(ContextPath.jointPath(dirs.getAbsolutePath(), files[i].getName()));
                copyFile(files[i], temp);
            }
            if (files[i].isDirectory()) {
                copyDir(ContextPath.jointPath(oldPath, files[i].getName()), ContextPath.jointPath(newPath, files[i].getName()));
            }
        }
    }

    /*
     * 删除文件夹内容
     */
    public static boolean deleteFile(File dir) {
        SinkLog.i(TAG, "delete dir: " + dir.getAbsolutePath());
        // Children are deleted depth-first because File.delete fails on a non-empty directory;
        // their results are ignored, so the return value reports only whether dir itself was
        // removed, false also when it did not exist.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteFile(new File(dir, children[i]));
                }
            }
        }
        return dir.delete();
    }

    /**
     * 从assets目录加载配置文件
     */
    public static HashMap<String, String> loadConfigFromAssets(Context context) {
        // Starts from an empty map, so a missing or unreadable asset still returns an empty,
        // usable config.
        HashMap<String, String> config = new HashMap<>();
        InputStream inputStream = null;
        try {
            // Reads config.dat from the hpplay/dat assets folder.
            inputStream = context.getAssets().open(ContextPath.jointPath(PATH_ASSETS_DAT, FILE_CONFIG_DAT));
            config = parseConfig(inputStream);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return config;
    }

    /**
     * 加载外部配置文件
     */
    public static HashMap<String, String> loadConfigFile(String path) {
        File file = new File(path);
        HashMap<String, String> config = new HashMap<>();
        // A missing file is not an error: the caller gets an empty map, the same result as a
        // rejected config.
        if (!file.exists()) return config;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            config = parseConfig(inputStream);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return config;
    }

    /**
     * Parses one key:value pair per line, splitting on ':' and keeping only the first two pieces.
     * Lines whose key or value is empty are skipped.
     */
    public static HashMap<String, String> parseConfig(InputStream inputStream) {
        HashMap<String, String> config = new HashMap<>();
        InputStreamReader reader = null;
        String content = "";
        try {
            reader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The raw text is kept only so the whole file can be logged once parsing ends.
                content = content + line + "\n";
                String[] str = line.split(":");
                if (!TextUtils.isEmpty(str[0]) && !TextUtils.isEmpty(str[1])) {
                    // Packed names are mapped to installed names, so a bu.dat entry is stored
                    // under bu.dex and a lelink.dat entry under liblelink.so.
                    if (str[0].equals(FILE_BU_DAT)) {
                        str[0] = FILE_BU_DEX;
                    }
                    if (str[0].equals(FILE_LELINK_DAT)) {
                        str[0] = FILE_LELINK_LIB_SO;
                    }
                    // A repeated key keeps the value from its last line.
                    config.put(str[0], str[1]);
                }
            }
            // The map is all-or-nothing: unless bu.dex, api and bu all have non-empty values it is
            // emptied, so callers test only for emptiness. Example: lines api:3, bu:12 and
            // bu.dat:x give {api=3, bu=12, bu.dex=x}; without the bu line the map comes back
            // empty.
            if (TextUtils.isEmpty(config.get(FILE_BU_DEX)))
                config.clear();
            if (TextUtils.isEmpty(config.get(VERSION_API)) || TextUtils.isEmpty(config.get(VERSION_BU)))
                config.clear();
            SinkLog.i(TAG, content);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return config;
    }

    /**
     * 获取MD5
     */
    public static String getFileMd5(String path) {
        SinkLog.i(TAG, "getMd5ByFile: " + path);
        // Returns null for an empty path or a missing file, but an empty string if mapping or
        // hashing throws, so callers must handle both.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists())
            return null;
        FileInputStream in = null;
        String value = "";
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only instead of reading it in chunks, and the digest
            // consumes the mapped buffer in a single update.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);

            byte[] byteArray = md5.digest();
            String hex;
            for (byte element : byteArray) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, so 0x0A
                // becomes "0a" and the full result is 32 characters.
                hex = Integer.toHexString(element & 0xFF);
                if (hex.length() == 1) {
                    value += ("0" + hex);
                } else {
                    value += hex;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        SinkLog.i(TAG, "getMd5ByFile: " + value);
        return value;
    }

    /**
     * assets资源拷贝到指定文件
     */
    public static boolean copyAssetToFile(Context context, String toFileName, String asset) {
        // Streams the asset from hpplay/dat into toFileName in 1 KB chunks, overwriting that file.
        // Any failure is logged under a core-library message and reported as false.
        boolean success;
        try {
            File toFile = new File(toFileName);
            InputStream in = context.getAssets().open(ContextPath.jointPath(PATH_ASSETS_DAT, asset));
            FileOutputStream out = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            in.close();
            success = true;
        } catch (Exception e) {
            SinkLog.w(TAG, "Core Library Load Failed!", e);
            success = false;
        }
        return success;
    }

    /**
     * Performs the same copy as copyAssetToFile, but a failure returns false without logging.
     */
    public static boolean copyAssetToFileQuietly(Context context, String toFileName, String asset) {
        boolean success;
        try {
            File toFile = new File(toFileName);
            InputStream in = context.getAssets().open(ContextPath.jointPath(PATH_ASSETS_DAT, asset));
            FileOutputStream out = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            in.close();
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Accepts an update config only when its api and bu values equal the current ones as exact
     * strings. A missing key gives null and is rejected. Both current versions must be non-null.
     * Example: current api "3" and bu "12" against {api=3, bu=13} fails on bu.
     */
    public static boolean checkUpdateVersion(HashMap<String, String> updateConfig, String curAPIVersion, String curBUVersion) {
        String newAPIVersion = updateConfig.get(VERSION_API);
        String newBUVersion = updateConfig.get(VERSION_BU);
        if (!curAPIVersion.equals(newAPIVersion)) {
            SinkLog.w(TAG, "invalid update file, wrong api version: " + newAPIVersion);
            return false;
        }
        if (!curBUVersion.equals(newBUVersion)) {
            SinkLog.w(TAG, "invalid update file, wrong bu version: " + newBUVersion);
            return false;
        }
        return true;
    }

    /**
     * Collects the entries of this build's data and sdcard update directories. A directory that is
     * absent is created and then adds nothing on this call.
     */
    public static List<File> getUpdateFiles() {
        File dataFile = new File(UPDATE_API_HOME_PATH_IN_DATA);
        List<File> dataFiles = null;
        if (!dataFile.exists()) {
            dataFile.mkdirs();
        } else {
            dataFiles = Arrays.asList(dataFile.listFiles());
        }

        File sdFile = new File(UPDATE_API_HOME_PATH_IN_SDCARD);
        List<File> sdFiles = null;
        if (!sdFile.exists()) {
            sdFile.mkdirs();
        } else if (sdFile.listFiles() != null) {
            sdFiles = Arrays.asList(sdFile.listFiles());
        }

        List<File> updateFiles = new ArrayList<File>();
        if (dataFiles != null && dataFiles.size() > 0) {
            updateFiles.addAll(dataFiles);
        }
        if (sdFiles != null && sdFiles.size() > 0) {
            updateFiles.addAll(sdFiles);
        }
        // FileComparable puts the highest numeric name first, and because Collections.sort is
        // stable, equal versions keep data entries ahead of sdcard entries.
        Collections.sort(updateFiles, new FileComparable());
        return updateFiles;
    }

    /**
     * Parses the value's string form only when it is all digits. Null, a sign, a space or another
     * character gives -1; for example "42" gives 42 and "-5" gives -1.
     */
    public static int toInt(Object obj) {
        int rs = -1;
        if (obj != null) {
            if (TextUtils.isDigitsOnly(("" + obj))) {
                rs = Integer.valueOf("" + obj);
            }
        }
        return rs;
    }

    /**
     * Code-to-name tables filled by initOptionAndActionMaps; before that call they are empty and
     * every lookup falls back to the number.
     */
    public static Map<Integer, String> mOptionMap = new HashMap<>();
    public static Map<Integer, String> mActionMap = new HashMap<>();

    /**
     * Fills both tables; calling it again just rewrites the same entries.
     */
    public static void initOptionAndActionMaps() {
        mOptionMap.put(65536, "OPTION_DEIVCENAME");
        mOptionMap.put(65537, "OPTION_RESOLUTION");
        mOptionMap.put(65538, "OPTION_QUALITY");
        mOptionMap.put(65539, "OPTION_MAXFPS");
        mOptionMap.put(65540, "OPTION_SHOWFPS");
        mOptionMap.put(65541, "OPTION_DEBUG");
        mOptionMap.put(65542, "OPTION_DISPLAYMODE");
        mOptionMap.put(65543, "OPTION_PREEMPTMODE");
        mOptionMap.put(65544, "OPTION_AUTHMODE");
        mOptionMap.put(65545, "OPTION_LANGUAGE");
        mOptionMap.put(65552, "OPTION_USE_LELINKPLAYER");
        mOptionMap.put(65553, "OPTION_RESETPLAYERWHENMIRROR");
        mOptionMap.put(65554, "OPTION_REVERSECONTROL");
        mOptionMap.put(65555, "OPTION_SERVERLISTENER");
        mOptionMap.put(131073, "OPTION_DMPLISTENER");
        mOptionMap.put(65557, "OPTION_QRLISTENER");
        mOptionMap.put(65558, "OPTION_ACTIVECONTROL");
        mOptionMap.put(65559, "OPTION_SERVERINFO");
        mOptionMap.put(65590, "OPTION_MINI_PROGRAM_QRLISTENER");

        mActionMap.put(4097, "ACTION_PUBLISHSERVICE");
        mActionMap.put(4098, "ACTION_STARTSERVER");
        mActionMap.put(4099, "ACTION_STOPSERVER");
        mActionMap.put(4100, "ACTION_CHANGEDEVICENAME");

        mActionMap.put(8193, "ACTION_DMP_START");
        mActionMap.put(8194, "ACTION_DMP_STOP");
        mActionMap.put(8195, "ACTION_DMP_SEARCH");
        mActionMap.put(8196, "ACTION_DMP_BROWSEDEVICE");
        mActionMap.put(8197, "ACTION_DMP_BROWSEFOLDER");
    }

    /**
     * Returns the registered name, or the code in decimal when unknown: after initialisation 65537
     * gives OPTION_RESOLUTION, while 7 gives "7".
     */
    public static String getOptionName(int option) {
        if (mOptionMap.containsKey(option))
            return mOptionMap.get(option);
        else
            return "" + option;
    }

    /**
     * Uses the same fallback as getOptionName: 4097 gives ACTION_PUBLISHSERVICE, and an unknown
     * code gives its decimal string.
     */
    public static String getActionName(int action) {
        if (mActionMap.containsKey(action))
            return mActionMap.get(action);
        else
            return "" + action;
    }

    /**
     * Reaches the Application through ActivityThread.currentActivityThread().getApplication() by
     * reflection, so no Context is needed; any failure is logged and null is returned.
     */
    public static Application getCurrentApplication() {
        Application application = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            application = (Application) activityThreadClass.getMethod("getApplication").invoke(activityThread);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return application;
    }

    /**
     * Catching Error covers UnsatisfiedLinkError, so a failed load is only logged and the caller
     * gets no signal of it.
     */
    public static void loadNativeLibrary(String path) {
        try {
            System.load(path);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
    }
}
